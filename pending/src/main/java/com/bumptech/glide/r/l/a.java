package com.bumptech.glide.r.l;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory methods for pools ({@link d.h.j.e_2}) that create new instances on demand when the
 * pool is empty and reset instances before they are put back.
 */
public final class a {

  /** Objects whose state verifier is flagged when they enter or leave a pool. */
  public interface f_2 {
    c f();
  }

  /** Creates new instances for a pool. */
  public interface d_2<T> {
    T a();
  }

  /** Clears state before an object enters a pool. */
  public interface g_2<T> {
    void a(T object);
  }

  private static final g_2<Object> a =
      new g_2<Object>() {
        @Override
        public void a(Object object) {
          // Do nothing.
        }
      };

  /**
   * Pools of f_2 objects get the shared no-op resetter, so on the way in and out only f().b is
   * called with true or false.
   */
  private static <T extends f_2> d.h.j.e_2<T> a(
      d.h.j.e_2<T> pool, d_2<T> factory) {
    return b(pool, factory, c());
  }

  private static <T> d.h.j.e_2<T> b(
      d.h.j.e_2<T> pool, d_2<T> factory, g_2<T> resetter) {
    return new e_2<>(pool, factory, resetter);
  }

  /**
   * One no-op instance serves every T; the unchecked cast holds because it never touches its
   * argument.
   */
  @SuppressWarnings("unchecked")
  private static <T> g_2<T> c() {
    return (g_2<T>) a;
  }

  /**
   * Returns a pool that keeps at most {@code size} waiting objects and creates new ones with the
   * given factory when it is empty.
   *
   * @param size The maximum number of objects to allow to wait in the pool.
   * @param factory The factory to use to create new instances.
   * @param <T> The type of the objects to return.
   */
  public static <T extends f_2> d.h.j.e_2<T> d(
      int size, d_2<T> factory) {
    return a(new d.h.j.g_2<T>(size), factory);
  }

  /** Returns a pool of lists that keeps at most 20 waiting lists. */
  public static <T> d.h.j.e_2<List<T>> e() {
    return f(20);
  }

  /**
   * Returns a pool of lists that keeps at most {@code size} waiting lists, creates new lists when
   * it is empty and clears lists before they are put back.
   */
  public static <T> d.h.j.e_2<List<T>> f(int size) {
    return b(
        new d.h.j.g_2<List<T>>(size),
        new d_2<List<T>>() {
          @Override
          public List<T> a() {
            return new ArrayList<>();
          }
        },
        new g_2<List<T>>() {
          @Override
          public void a(List<T> list) {
            list.clear();
          }
        });
  }

  /**
   * Wraps a pool so that acquiring never yields null and releasing always resets first.
   */
  private static final class e_2<T> implements d.h.j.e_2<T> {

    private final d_2<T> a;
    private final g_2<T> b;
    private final d.h.j.e_2<T> c;

    e_2(d.h.j.e_2<T> pool, d_2<T> factory, g_2<T> resetter) {
      this.c = pool;
      this.a = factory;
      this.b = resetter;
    }

    @Override
    public T b() {
      // A null from the wrapped pool means it is empty, so the factory makes a fresh instance.
      T result = c.b();
      if (result == null) {
        result = a.a();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      if (result instanceof f_2) {
        ((f_2) result).f().b(false);
      }
      return result;
    }

    @Override
    public boolean a(T instance) {
      if (instance instanceof f_2) {
        ((f_2) instance).f().b(true);
      }
      // The resetter runs before the object is offered back, whatever the wrapped pool then
      // returns.
      b.a(instance);
      return c.a(instance);
    }
  }
}
