/*
 * Adds component scanning of the thread package so its classes are registered as beans.
 */
package com.quadato.digital;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan(
    basePackages={"com.quadato.digital.thread"})
public class DigitalConfig {
   
}
