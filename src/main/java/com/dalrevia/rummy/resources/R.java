package com.dalrevia.rummy.resources;

public final class R {

   private R() {

   }

   public static final class drawable {

      public static final int bg_map_01 = 2131099732;
      public static final int bg_map_02 = 2131099733;
      public static final int ic_notification = 2131099778;
      public static final int pb = 2131099791;
      public static final int ts_splash = 2131099794;

      private drawable() {

      }
   }

   public static final class mipmap {

      public static final int ic_launcher = 2131361794;
      public static final int ic_launcher_background = 2131361795;
      public static final int ic_launcher_foreground = 2131361796;
      public static final int ic_launcher_round = 2131361797;

      private mipmap() {

      }
   }

   public static final class xml {

      public static final int provider_paths = 2131623936;

      private xml() {

      }
   }
}
