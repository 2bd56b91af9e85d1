/*
 * Defines the operations a resource cache exposes: listener registration, keyed put and remove, a
 * bulk call, and trimming by level.
 */
package app.cache;

import n0.f_2;
import p0.v_2;

public interface ResourceCache {
  void setListener(ResultListener listener);

  v_2 remove(f_2 key);

  v_2 put(f_2 key, v_2 resource);

  // Provided by the base cache class
  void b();

  void trimToLevel(int level);

  interface ResultListener {
    void onResourceRemoved(v_2 resource);
  }
}
