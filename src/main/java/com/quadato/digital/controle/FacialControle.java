/*
 * Accepts JSON posts under /facial that carry a base64 image, either to identify a face or to
 * register one, and hands them to FacialService. Both endpoints answer with a model map holding
 * either a return entry or the exception message under erro.
 */
package com.quadato.digital.controle;

import com.quadato.digital.service.FacialService;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@ControllerAdvice
@RequestMapping(value = "/facial")
public class FacialControle extends SuperControle {

    @Autowired
    private FacialService facialService;

    /**
     * Expects the keys base64 and idFace. The id is set on the service before the image is
     * processed, so that processing can use it. A missing key or malformed JSON makes getString or
     * getLong throw, which ends up under erro.
     */
    @RequestMapping(value = "/id", method = RequestMethod.POST)
    @ResponseBody
    public ModelMap consulta(@RequestBody String json) {
        ModelMap mm = new ModelMap();
        try {
            JSONObject jsonObject = new JSONObject(json);
            String base = jsonObject.getString("base64");
            Long idFace = jsonObject.getLong("idFace");
            facialService.setIdFace(idFace);
            facialService.processarRequisicaoNotificar(base);
            mm.addAttribute(RETURN, "teste");

        } catch (Exception ex) {
            mm.addAttribute("erro", ex.getMessage());
        }
        return mm;
    }

    /**
     * Expects the keys identificador and base64, and returns Cadastrado once the service call
     * completes without throwing.
     */
    @RequestMapping(value = "/cadastro", method = RequestMethod.POST)
    @ResponseBody
    public ModelMap cadastro(@RequestBody String json) {
        ModelMap mm = new ModelMap();
        try {
            JSONObject jsonObject = new JSONObject(json);
            String identificador = jsonObject.getString("identificador");
            String base = jsonObject.getString("base64");
            facialService.processarRequisicaoCadastrar(identificador, base);
            mm.addAttribute(RETURN, "Cadastrado");

        } catch (Exception ex) {
            mm.addAttribute("erro", ex.getMessage());
        }
        return mm;
    }

}
