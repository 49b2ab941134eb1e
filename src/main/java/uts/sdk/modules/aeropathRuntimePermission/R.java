package uts.sdk.modules.aeropathRuntimePermission;

public final class R {

    private R() {
    }
}
