/*
 * Holds the key names that subclass controllers use when filling response maps.
 */
package com.quadato.digital.controle;

public class SuperControle {

    public static final String STATUS = "status";
    public static final String STATUS_SUCESSO = "sucesso";
    public static final String STATUS_ERRO = "erro";
    public static final String RETURN = "return";
    
}
