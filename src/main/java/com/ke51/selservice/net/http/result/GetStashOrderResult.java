/*
 * Stash-order reply with an untyped data payload, judged by KwyResult.code.
 */
package com.ke51.selservice.net.http.result;

public class GetStashOrderResult extends KwyResult<Object> {
}
