package g

internal class b : c {
    /**
     * Always returns null, whatever request and response are passed.
     */
    override fun a(request: i0?, response: g0): e0? {
        return null
    }
}
