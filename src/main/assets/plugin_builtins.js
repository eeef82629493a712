// Evaluated in every plug-in's scope before its plugin.js. ipwebcam_native is the plug-in's
// com.garbelio.webcam.script.IpWebcam; event names are those of app.plugin.ScriptHost.Events.
var ipwebcam = {
    addEventListener: function (event, handler) { ipwebcam_native.addHandler(event, handler); },
    addUrlHandler: function (path, handler) { ipwebcam_native.addUrlHandler(path, handler); },
    toast: function (message) { ipwebcam_native.toast(message); },
    getConfig: function () {
        var config = ipwebcam_native.getConfig();
        return config == null ? null : JSON.parse(String(config));
    },
    addUserPassword: function (user, password, d) { return ipwebcam_native.addUserPassword(user, password, d); },
    bindService: function (request, callback) { return ipwebcam_native.bindService(request, callback); }
};

function setTimeout(handler, delayMillis) { return ipwebcam_native.setTimeout(handler, delayMillis); }

function clearTimeout(event) { event.cancel(); }
