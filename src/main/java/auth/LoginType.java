/*
 * Maps numeric login codes to login kinds, treating any unknown code as ANONYMOUS.
 */
package auth;

public enum LoginType {
   ANONYMOUS(0),
   FACEBOOK(1),
   EMAIL(2);

   public final int code;

   private LoginType(int code) {
      this.code = code;
   }

   /**
    * Code 5 matches no constant and therefore gives ANONYMOUS.
    */
   public static LoginType fromCode(int code) {
      LoginType[] types;
      int count = (types = values()).length;

      for(int i = 0; i < count; ++i) {
         LoginType type;
         if ((type = types[i]).code == code) {
            return type;
         }
      }

      return ANONYMOUS;
   }
}
