/*
 * Handler for requests whose successful reply body is ignored; the error and finish callbacks keep
 * the inherited empty bodies.
 */
package com.lanmevia.chargestation.net;

public class EEmptyHttpResponse extends EHttpResponse {

    @Override
    public void onEResponse(final String response) {

    }
}
