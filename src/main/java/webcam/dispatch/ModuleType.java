/*
 * Categories that RequestHandler.getCategory reports; dispatchers map their kind onto these.
 */
package webcam.dispatch;

public enum ModuleType {
    Metrics,
    Util,
    Storage,
    Listex,
    Audio,
    Webserver,
    Camera,
    Encoder,
    HttpsInstall,
    Zentarix,
    ScriptInterface
}
