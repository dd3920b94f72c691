/*
 * Wraps the collector list handed to the coletor view. The getter creates and keeps an empty list
 * when none was set, so callers never receive null.
 */
package com.quadato.digital.entidadeForm;

import com.quadato.digital.entity.Coletor;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ColetorForm {

    private List<Coletor> coletores;

    public List<Coletor> getColetores() {
        if (coletores == null) {
            coletores = new ArrayList<>();
        }
        return coletores;
    }

    public void setColetores(List<Coletor> coletores) {
        this.coletores = coletores;
    }
    
}
