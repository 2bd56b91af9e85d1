// Page side of the push SDK's page interface: each call is posted to the app as
// {"FingerHandlerEventKey": event, "FingerHandlerParamKey": params} through FingerHandler.postMessage.
window.FingerWebInterface = window.FingerWebInterface || {
    call: function (event, params) {
        if (window.FingerHandler) {
            window.FingerHandler.postMessage(JSON.stringify({
                FingerHandlerEventKey: event,
                FingerHandlerParamKey: params || {}
            }));
        }
    }
};
