/*
 * Serves the collector pages and endpoints under /coletor: a listing of every stored collector, a
 * bulk delete that re-renders that listing, a test access check, and a message handler that passes
 * JSON payloads to the collector service.
 */
package com.quadato.digital.controle;

import com.quadato.digital.entidadeForm.ColetorForm;
import com.quadato.digital.entity.Coletor;
import com.quadato.digital.repository.ColetorRepository;
import com.quadato.digital.service.ColetorService;
import com.quadato.digital.service.NotificarService;
import com.quadato.digital.uteis.HttpServico;
import com.quadato.digital.uteis.Uteis;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.handler.annotation.MessageMapping;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

@RestController
@RequestMapping("/coletor")
public class ColetorControle extends SuperControle {

    @Autowired
    private ColetorRepository coletorRepository;
    
    @Autowired
    private HttpServico httpServico;
    
    @Autowired
    private NotificarService notificarService;

    @Autowired
    private ColetorService coletorService;

    
    /**
     * Loads all collectors into a ColetorForm for the coletor view. On success msg and class are
     * empty. On failure they carry the exception message and msgErro, and the view is still
     * returned, without the form.
     */
    @GetMapping
    public ModelAndView abrir() {
        ModelAndView mav = new ModelAndView("coletor");
        try {
            List<Coletor> lista = coletorRepository.findAll();
            Uteis.log("LISTA Coletor | " + lista.size());
            ColetorForm coletorForm = new ColetorForm();
            coletorForm.setColetores(lista);
            mav.addObject(coletorForm);
            mav.addObject("msg", "");
            mav.addObject("class", "");
            return mav;
        } catch (Exception ex) {
            mav.addObject("msg", ex.getMessage());
            mav.addObject("class", "msgErro");
            Logger.getLogger(ColetorControle.class.getName()).log(Level.SEVERE, null, ex);
        }
        return mav;
    }
    
    /**
     * Deletes every collector, then reuses abrir to rebuild the now empty listing and overwrites
     * its msg with the deletion notice.
     */
    @GetMapping(value = "/apagar")
    public ModelAndView apagar() {
        coletorRepository.deleteAll();
        ModelAndView mav = abrir();
        mav.addObject("class", "");
        mav.addObject("msg", "Todos coletores foram exclu\u00eddos.");
        return mav;
    }   

    /**
     * Checks access for cod against the collector whose code is fixed at 248 and returns the
     * service's message under return. Any exception instead gives status false and the error text
     * under erro.
     */
    @RequestMapping(value = "/teste/{cod}", method = RequestMethod.GET)
    @ResponseBody
    public ModelMap teste(@PathVariable final String cod) {
        ModelMap mm = new ModelMap();
        try {
            Coletor coletor = coletorRepository.findByCodColetor(248);
            String msg = httpServico.validarAcesso(cod, coletor);
            mm.addAttribute("return", msg);
        } catch (Exception ex) {
            mm.addAttribute(STATUS, false);
            mm.addAttribute("erro", ex.getMessage());
        }
        return mm;
    }      

    /**
     * Handles messages sent to the /server destination. The string must be a JSON object, or the
     * JSONObject constructor throws before the service is reached.
     */
    @MessageMapping("/server")
    public void server(String json) {
        coletorService.processarRequisicao(new JSONObject(json));
    }
}
