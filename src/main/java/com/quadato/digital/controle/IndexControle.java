/*
 * Maps the root and four page paths to view templates of matching names, such as / to index and
 * /teste to teste, with no model data.
 */
package com.quadato.digital.controle;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class IndexControle {
   
    
    @RequestMapping({"/"})
    public String index() {
        return "index";
    }

    @RequestMapping({"/teste"})
    public String webSocket() {
        return "teste";
    }
    
    @RequestMapping({"/cam"})
    public String cam() {
        return "cam";
    }
    
    @RequestMapping({"/camNew"})
    public String camNew() {
        return "camNew";
    }

    @RequestMapping({"/camCadastro"})
    public String camCadastro() {
        return "camCadastro";
    }
   
}
