package com.elmelin.anastasiadate.dispatch;

import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.errorhandler.ErrorHandler;
import com.welrotec.mdtlib.functional.Receiver;
import com.welrotec.mdtlib.operation.CompositeOperation;

import java.util.Locale;
import java.util.Map;

/**
 * Fetches the toll-free numbers (by country code) and hands on the one for the user's country,
 * or any number when the country has none; an empty string when there is none at all.
 */
public class UpdateTollFreeNumber extends CompositeOperation {
    public UpdateTollFreeNumber(final Receiver<String> onNumber, final ErrorHandler errorHandler) {
        setSlave(ApiServer.instance().getTollFreeNumbers(new ApiReceiver<Map<String, String>>() {
            @Override
            public void receive(int code, Map<String, String> numbers, ErrorList errors) {
                // The number is looked up only when the handler didn't take the answer as an
                // error. Then numbers must not be null.
                if (!errorHandler.handleError(code, errors)) {
                    // Keyed by the default locale's country, e.g. "DE". The fallback takes the
                    // first value in the map's iteration order.
                    final String number = numbers.get(Locale.getDefault().getCountry());
                    onNumber.receive(number != null ? number
                            : numbers.isEmpty() ? "" : numbers.values().iterator().next());
                }
            }
        }).inForeGround());
    }
}
