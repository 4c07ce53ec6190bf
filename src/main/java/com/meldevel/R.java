package com.meldevel;

public final class R {
    private R() {
    }

    public static final class drawable {

        /** App banner */
        public static final int app_banner = 2131099734;
        /** App icon */
        public static final int app_icon = 2131099735;

        private drawable() {
        }
    }
    

    public static final class string {
        
        /** 应用程序名称 */
        public static final int app_name = 2131558427;
        public static final int game_view_content_description = 2131558473;

        private string() {
        }
    }
    

    public static final class style {
        
        /** Base application theme. */
        public static final int BaseUnityTheme = 2131624100;
        /** Application theme. */
        public static final int UnityThemeSelector = 2131624225;
        /** Translucent application theme. */
        public static final int UnityThemeSelector_Translucent = 2131624226;

        private style() {
        }
    }
    
}
