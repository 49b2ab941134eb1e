package calvevo.AeroPath;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static int icon = 2131165359;

        private drawable() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;

        private string() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2131951617;

        private xml() {
        }
    }
}
