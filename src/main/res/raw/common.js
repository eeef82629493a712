// Small helpers the pages share.
function queryParam(name) {
    var match = new RegExp('[?&]' + name + '=([^&]*)').exec(window.location.search);
    return match ? decodeURIComponent(match[1]) : null;
}

function formatSize(bytes) {
    var units = ['B', 'KB', 'MB', 'GB'], i = 0;
    while (bytes >= 1024 && i < units.length - 1) { bytes /= 1024; i++; }
    return (i ? bytes.toFixed(1) : bytes) + ' ' + units[i];
}

function formatTime(seconds) {
    return new Date(seconds * 1000).toLocaleString();
}
