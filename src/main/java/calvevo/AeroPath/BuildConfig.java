package calvevo.AeroPath;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "calvevo.AeroPath";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.1";
  public static final String[] UTSHooksClassArray = new String[] {
    "uts.sdk.modules.DCloudUniBarcodeScanning.AppHookProxy",
    "uts.sdk.modules.DCloudUniShareWithSystem.ShareWithSystemHook"
  };
  public static final String UTSComponents = "[{\"delegateClass\":\"uts.sdk.modules.DCloudUniForm.UniInputElementRegister\"},{\"delegateClass\":\"uts.sdk.modules.DCloudUniForm.UniTextareaElementRegister\"},{\"delegateClass\":\"uts.sdk.modules.DCloudUniCamera.UniCameraElementRegister\"},{\"delegateClass\":\"uts.sdk.modules.DCloudUniMapTencent.UniMapElementRegister\"},{\"delegateClass\":\"uts.sdk.modules.DCloudUniCanvasDom2.UniCanvasElementRegister\"},{\"delegateClass\":\"uts.sdk.modules.DCloudUniVideo.UniVideoElementRegister\"},{\"delegateClass\":\"uts.sdk.modules.DCloudUniLoading.UniLoadingElementRegister\"}]";
  public static final String UTSRegisterProviders = "[{\"name\":\"system\",\"service\":\"location\",\"class\":\"uts.sdk.modules.DCloudUniLocationSystem.UniLocationSystemProviderImpl\"}]";
  public static final String initPrivacyAuthorization = "agree";
  public static final String DCLOUDUnionId = "YOUR_DCLOUD_UNION_ID";
}
