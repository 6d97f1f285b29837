/*
 * Supplies avatar images by name. Names starting with "local_" resolve to regions of the avatar
 * atlas, names starting with "fb_" resolve to downloaded pictures, and any other name gets the
 * error placeholder. Downloads go through loadAvatar, which runs at most 10 at once and parks the
 * rest in a queue kept in arrival order. Each image's loaded listener calls onAvatarLoaded, which
 * lowers the count and starts the oldest queued image. The lock guards both maps and the key list,
 * while loadingCount is atomic. One extra pending picture from loadFacebookPicture lives outside
 * the caches.
 */
package app.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import images.RemoteImage;
import util.Log2;

public class AvatarManager {
    /**
     * Picture sizes. The suffix is appended to the user id to form the cache key: nothing for
     * NORMAL and "_big" for BIG.
     */
    public static enum AvatarSize {
        NORMAL,
        BIG("_big");

        public final String suffix;

        private AvatarSize() {
            this("");
        }

        private AvatarSize(String suffix) {
            this.suffix = suffix;
        }

        /**
         * Prefixes "_" to the value and matches it against each suffix, so "big" becomes "_big"
         * and gives BIG. Null or any unmatched value gives NORMAL.
         */
        public static AvatarManager.AvatarSize fromSuffix(String value) {
            if (value == null) {
                return NORMAL;
            } else {
                String suffix = "_" + value;
                AvatarManager.AvatarSize[] sizes;
                int count = (sizes = values()).length;

                for(int i = 0; i < count; ++i) {
                    AvatarManager.AvatarSize size;
                    if ((size = sizes[i]).suffix.equals(suffix)) {
                        return size;
                    }
                }

                return NORMAL;
            }
        }
    }
   private static AvatarManager instance;
   /**
    * Guards loadedAvatars, queuedAvatars and queueKeys; every read or write of those three happens
    * inside a synchronized block on this object.
    */
   private final Object lock = new Object();
   /**
    * The image from loadFacebookPicture. It is kept outside both caches and disposed when replaced
    * or when clearCache runs.
    */
   private RemoteImage pendingAvatar = null;
   /**
    * Images whose download has been started, keyed like "fb_123" or "fb_123_big". They stay here
    * after finishing until clearCache drops them.
    */
   private final HashMap<String, RemoteImage> loadedAvatars = new HashMap<>();
   /**
    * Images waiting for a free download slot, under the same key format. queueKeys holds the same
    * keys in arrival order so the oldest is started first.
    */
   private final HashMap<String, RemoteImage> queuedAvatars = new HashMap<>();
   private final ArrayList<String> queueKeys = new ArrayList<>();
   /**
    * Downloads started and not yet reported through onAvatarLoaded; loadAvatar compares this
    * against the limit of 10.
    */
   private final AtomicInteger loadingCount = new AtomicInteger(0);
   /**
    * avatar.atlas is looked up through ImageLoader when the manager is constructed.
    */
   private TextureRegion loadingPlaceholder = ImageLoader.loadImage("avatar.atlas").findRegion("avatar_loading");
   /**
    * Shown when a download fails, and returned by getAvatar for any name it cannot resolve.
    */
   private TextureRegion errorPlaceholder = ImageLoader.loadImage("avatar.atlas").findRegion("avatar_error");

   private void incrementLoadCount() {
      this.loadingCount.incrementAndGet();
   }

   /**
    * Disposes the pending and queued images, and loaded ones only past the clearCache threshold.
    * It then drops the instance so the next getInstance builds a fresh manager.
    */
   public static void destroy() {
      if (instance != null) {
         instance.clear();
      }

      instance = null;
   }

   public static AvatarManager getInstance() {
      return getOrCreate(false);
   }

   /**
    * With recreate true, a new manager replaces the current one without clearing it, so this call
    * does not dispose the old manager's images.
    */
   public static AvatarManager getOrCreate(boolean recreate) {
      if (recreate || instance == null) {
         instance = new AvatarManager();
      }

      return instance;
   }

   /**
    * Checks the started map first and then the queue, so a key is found wherever it sits; null
    * means neither holds it.
    */
   private RemoteImage findLoaded(String key) {
      synchronized(this.lock) {
         if (this.loadedAvatars.containsKey(key)) {
            return this.loadedAvatars.get(key);
         } else if (this.queuedAvatars.containsKey(key)) {
            return this.queuedAvatars.get(key);
         } else {
            return null;
         }
      }
   }

   private boolean isQueued(String key) {
      synchronized(this.lock) {
         return this.queuedAvatars.containsKey(key);
      }
   }

   /**
    * Builds the picture URL at 512x512 for BIG or 128x128 otherwise, plus a RemoteImage that shows
    * the loading placeholder until done. The key is "fb_" + userId + suffix, so userId "123" with
    * BIG gives "fb_123_big", the same string getAvatar looks up.
    */
   private RemoteImage loadAvatar(String userId, AvatarManager.AvatarSize size) {
      boolean big = size == AvatarSize.BIG;
      int width = big ? 512 : 128;
      int height = big ? 512 : 128;
      String url = String.format(Locale.US, "https://graph.facebook.com/%s/picture?width=%d&height=%d&access_token=YOUR_APP_ID|YOUR_APP_SECRET", userId, width, height);
      String name = userId + size.suffix;
      RemoteImage image = new RemoteImage(url, this.loadingPlaceholder, this.errorPlaceholder, false);
      if (big) {
         image.useLargeSize();
      }
      // When the image reports it has loaded, onAvatarLoaded frees its slot and starts the next
      // queued image.
      image.setOnLoadedListener(new RemoteImage.OnLoadedListener() {
         public void onLoaded(RemoteImage loaded) {
            AvatarManager.this.onAvatarLoaded();
         }
      });
      String key;
      // Reading the count, starting the load and recording the image happen under one lock, so
      // concurrent callers agree on how many slots are in use.
      synchronized(this.lock) {
         key = "fb_" + name;
         // at most 10 downloads run at once, the rest wait in the queue
         if (this.getLoadingCount() < 10) {
            this.incrementLoadCount();
            image.load();
            this.loadedAvatars.put(key, image);
         } else {
            // A queued image is returned at once and shows the loading placeholder until
            // onAvatarLoaded starts it.
            this.queuedAvatars.put(key, image);
            this.queueKeys.add(key);
         }

         return image;
      }
   }

   /**
    * Lowers the running count and, if anything is queued, moves the oldest key from the queue into
    * loadedAvatars and starts it, which raises the count by one again. Exceptions are logged and
    * swallowed here instead of propagating into the image's listener.
    */
   private void onAvatarLoaded() {
      try {
         synchronized(this.lock) {
            this.decrementLoadCount();
            if (this.queuedAvatars.size() > 0) {
               // loadAvatar, this method and clearCache always add, remove or clear queueKeys and
               // queuedAvatars together, so the first key is always present in the map.
               String key = this.queueKeys.get(0);
               RemoteImage image = this.queuedAvatars.get(key);
               this.queueKeys.remove(0);
               this.queuedAvatars.remove(key);
               this.incrementLoadCount();
               image.load();
               this.loadedAvatars.put(key, image);
            }

         }
      } catch (Exception e) {
         Log2.error("oneAvatarLoaded", "Exception: " + e.getMessage());
      }
   }

   private void decrementLoadCount() {
      this.loadingCount.decrementAndGet();
   }

   public void clear() {
      this.clearCache(false);
   }

   /**
    * Always disposes the pending picture and every queued image. Loaded images are disposed and
    * dropped only when force is true or more than 105 are cached; otherwise they stay available
    * for reuse.
    */
   public void clearCache(boolean force) {
      if (this.pendingAvatar != null) {
         this.pendingAvatar.dispose();
         this.pendingAvatar = null;
      }

      synchronized(this.lock) {
         Iterator<RemoteImage> queued = this.queuedAvatars.values().iterator();

         while(queued.hasNext()) {
            queued.next().dispose();
         }

         this.queuedAvatars.clear();
         this.queueKeys.clear();
         // With 100 loaded avatars and force false, the method returns here and keeps them all;
         // with 106 it disposes every one.
         if (!force && this.loadedAvatars.size() <= 105) {
            return;
         }

         Iterator<RemoteImage> loaded = this.loadedAvatars.values().iterator();

         while(loaded.hasNext()) {
            loaded.next().dispose();
         }

         this.loadedAvatars.clear();
      }
   }

   /**
    * Always requests a 512x512 picture and starts it at once, outside the cache and the
    * 10-download limit. The previous pending image is disposed first, so only the latest one stays
    * alive.
    */
   public RemoteImage loadFacebookPicture(String userId) {
      if (this.pendingAvatar != null) {
         this.pendingAvatar.dispose();
         this.pendingAvatar = null;
      }

      String url = String.format(Locale.US, "https://graph.facebook.com/%s/picture?width=%d&height=%d&access_token=YOUR_APP_ID|YOUR_APP_SECRET", userId, 512, 512);
      this.pendingAvatar = new RemoteImage(url, this.loadingPlaceholder, this.errorPlaceholder, false);
      this.pendingAvatar.useLargeSize();
      this.pendingAvatar.load();
      return this.pendingAvatar;
   }

   public int getLoadingCount() {
      return this.loadingCount.get();
   }

   /**
    * Accepts "local_m_N" or "local_f_N" with N from 1 to 4, "local_robot", and "fb_<id>" or
    * "fb_<id>_<size>". For example, "local_f_3" gives region "avatar_woman" at index 3. Any other
    * name, including null, ends in the catch and returns the error placeholder.
    */
   public RemoteImage getAvatar(String name) {
      try {
         if (name == null) {
            name = "";
         }

         String[] parts = name.split("_");
         TextureAtlas.AtlasRegion region;
         // Names with three or more parts are only tested as local avatars here. Three-part "fb_"
         // names leave region null and are handled further down.
         if (parts.length >= 3) {
            if (parts[0].equals("local")) {
               String gender = parts[1];
               if (gender.equals("m") || gender.equals("f")) {
                  try {
                     int index = Integer.parseInt(parts[2]);
                     // An index outside 1 to 4 and a non-numeric part both land in the catch, log,
                     // and leave region null. That later yields the error placeholder, since the
                     // name does not start with "fb".
                     if (index <= 0 || index > 4) {
                        throw new Exception("Invalid avatar index.");
                     }
                     region = ImageLoader.loadImage("avatar.atlas").findRegion(String.format(Locale.US, "avatar_%s", gender.equals("m") ? "man" : "woman"), index);
                  } catch (Exception e) {
                     Log2.error("AvatarManager", "Invalid local avatar: " + name);
                     region = null;
                  }
               } else {
                  region = null;
               }
            } else {
               region = null;
            }
         } else if (name.equals("local_robot")) {
            region = ImageLoader.loadImage("avatar.atlas").findRegion("avatar_robot");
         } else {
            region = null;
         }

         if (region == null) {
            // A name with no region and no "fb" prefix throws so the outer catch returns the error
            // placeholder.
            if (parts.length < 2 || !parts[0].equals("fb")) {
               throw new Exception("Unknown avatar error");
            } else {
               String userId = parts[1];
               String suffix = parts.length >= 3 ? parts[2] : null;
               RemoteImage cached;
               // The whole name is used as the key, so "fb_123_big" finds the entry loadAvatar
               // stored for user 123 at BIG size.
               if ((cached = this.findLoaded(name)) != null) {
                  cached.touch();
                  // A started image that is neither loaded nor loading is restarted here and
                  // counted, without the limit check. A queued one waits for onAvatarLoaded.
                  if (!cached.isLoaded() && !cached.isLoading() && !this.isQueued(name)) {
                     this.incrementLoadCount();
                     cached.load();
                  }

                  return cached;
               } else {
                  return this.loadAvatar(userId, AvatarManager.AvatarSize.fromSuffix(suffix));
               }
            }
         } else {
            // A local avatar gets a new RemoteImage with no URL on every call, wrapping only the
            // atlas region.
            return new RemoteImage(null, region, null, false);
         }
      } catch (Exception e) {
         return new RemoteImage(null, this.errorPlaceholder, null, false);
      }
   }
}
