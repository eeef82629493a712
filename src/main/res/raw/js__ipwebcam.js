// The camera server's web API, used by every page. The native server's URL table is not part of
// this tree, so each path below is named after the message it ends in on the Java side (the Rpc*
// names in SettingsKeys.settingNames); js/ipwebcam_override.js may replace any of them.
var ipwebcam = {
    paths: {
        video: '/video.mjpeg',      // the camera stream (MJPEG)
        frame: '/frame.jpg',        // the latest frame of the stream
        audio: '/audio.wav',        // the microphone (RpcAudioRecording)
        audioIn: '/audio_in',       // talk: a WAV body played on the phone (RpcAudioStart/AudioIn/AudioEnd)
        status: '/status.json',     // RpcGetStatusJsonInternals, RpcGetDeviceJsonInternals
        setting: '/settings/',      // RpcSetCameraSetting: /settings/<name>?set=<value>
        photo: '/photo',            // RpcRequestPhoto
        focus: '/focus',            // RpcRequestFocus: ?on=1 focuses, ?on=0 releases
        led: '/led',                // RpcRequestLed: ?on=1, ?on=0
        zoom: '/zoom',              // RpcAbsoluteZoom: ?zoom=<n>
        record: '/record',          // RpcVideoRecording: ?on=1, ?on=0
        sensors: '/sensors.json',   // RpcGetSensorJSON: ?from=<ms>&sense=<name,...>
        location: '/location.json', // RpcGetLocationDataJSON
        gps: '/gps',                // RpcSetLocationPinpoint: ?on=1, ?on=0
        files: '/files.json',       // RpcListFiles
        recordings: '/recordings',  // a recorded file: /recordings/<path>/<name>
        thumbs: '/thumbs'           // RpcGetThumb: /thumbs/<path>/<name>
    },

    call: function (path, params, done) {
        return $.get(path, params || {}, done);
    },

    status: function (withChoices, done) {
        return $.getJSON(ipwebcam.paths.status, withChoices ? { show_avail: 1 } : {}, done);
    },

    setSetting: function (name, value, done) {
        return ipwebcam.call(ipwebcam.paths.setting + encodeURIComponent(name), { set: value }, done);
    },

    photo: function () { ipwebcam.call(ipwebcam.paths.photo); },
    focus: function (on) { ipwebcam.call(ipwebcam.paths.focus, { on: on ? 1 : 0 }); },
    led: function (on) { ipwebcam.call(ipwebcam.paths.led, { on: on ? 1 : 0 }); },
    zoom: function (level) { ipwebcam.call(ipwebcam.paths.zoom, { zoom: level }); },
    record: function (on) { ipwebcam.call(ipwebcam.paths.record, { on: on ? 1 : 0 }); }
};

// Buttons carry their call: data-call="focus" data-arg="1" runs ipwebcam.focus(true); an
// element with data-src="video" gets ipwebcam.paths.video as its source.
$(function () {
    $('[data-call]').click(function () {
        ipwebcam[$(this).attr('data-call')]($(this).attr('data-arg') === '1');
        return false;
    });
    $('[data-src]').each(function () {
        $(this).attr('src', ipwebcam.paths[$(this).attr('data-src')]);
    });
});
