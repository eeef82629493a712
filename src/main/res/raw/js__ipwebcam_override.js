// Loaded after js/ipwebcam.js on every page: the place to change what it defines (for example a
// path in ipwebcam.paths) without editing it. Nothing is overridden by default.
