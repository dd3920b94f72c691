/*
 * STOMP session handler whose connect callback does nothing; every other callback keeps
 * StompSessionHandlerAdapter's default behaviour.
 */
package com.quadato.digital.service;

import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;

public class MyHandler extends StompSessionHandlerAdapter {
    public void afterConnected(StompSession stompSession, StompHeaders stompHeaders) {
    }
}
