/*
 * Loads key-value strings from an XML language file chosen by the language override or the device
 * language, and serves them through static lookups. The instance is built on the first lookup.
 * Setting language only takes effect before that, or after reset.
 */
package app.game;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import com.badlogic.gdx.files.FileHandle;
import util.Log2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.XmlReader;

public class Localization {
   private static Localization instance;
   public static String language;
   private HashMap<String, String> strings;

   /**
    * Language "es" looks for lang/lang_es.xml and falls back to lang/lang.xml when that file is
    * missing. A load failure is logged and leaves the map holding only the entries put before it.
    */
   private Localization() {
      this.strings = new HashMap<>();
      String lang;
      if (language != null) {
         lang = language;
      } else {
         lang = Locale.getDefault().getLanguage().toLowerCase();
      }

      String path = String.format(Locale.US, "lang/lang_%s.xml", lang);
      Log2.info("Localization", "El idioma del dispositivo es: " + lang);
      String selected;
      if (Gdx.files.internal(path).exists()) {
         selected = path;
      } else {
         selected = "lang/lang.xml";
      }

      try {
         FileHandle file = Gdx.files.internal(selected);
         Iterator entries = new XmlReader().parse(file.reader("UTF-8")).getChildrenByName("string").iterator();

         while(entries.hasNext()) {
            XmlReader.Element entry = (XmlReader.Element)entries.next();
            this.strings.put(entry.getAttribute("key"), entry.getAttribute("value"));
         }
      } catch (Exception e) {
         String message = "No fue posible cargar el archivo de idioma: [" + e.getClass().getSimpleName() + "] " + e.getMessage();
         Log2.error("Localization", message);
      }

      Log2.info("Localization", "Fin de la carga del idioma: " + selected);
   }

   /**
    * The next lookup builds a new instance and rereads the file, picking up any change to
    * language.
    */
   public static void reset() {
      instance = null;
   }

   public static Localization getInstance() {
      if (instance == null) {
         instance = new Localization();
      }

      return instance;
   }

   /**
    * A missing key comes back in brackets, so "ban_hour" becomes "[ban_hour]" and the gap stays
    * visible in the UI.
    */
   public static String get(String key) {
      return getOrDefault(key, "[" + key + "]");
   }

   public static String getOrDefault(String key, String fallback) {
      Localization localization = getInstance();
      String value = localization.lookup(key);
      if (value == null) {
         return fallback;
      } else {
         return value;
      }
   }

   private String lookup(String key) {
      return this.strings.containsKey(key) ? this.strings.get(key) : null;
   }
}
