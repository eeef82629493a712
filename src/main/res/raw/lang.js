// The texts the pages' scripts write, by key; tr(key) gives the text, or the key when none.
var lang = {
    loading: 'Loading\u2026',
    noFiles: 'No recordings yet.',
    noSensors: 'No sensor data (sensors may be disabled in the app).',
    noLocation: 'No location fix (turn GPS on).',
    unavailable: 'The server did not answer.',
    talk: 'Talk',
    stopTalking: 'Stop talking'
};

function tr(key) {
    return lang[key] || key;
}
