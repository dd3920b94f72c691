/*
 * Boots the Spring application and, once the context is ready, logs the configured properties,
 * starts one background thread for facial processing and one per stored collector, then opens the
 * local page in a browser. The property values are injected into instance fields, except
 * apresentarLog, which a setter copies into a static flag. All started threads are daemons, so
 * they do not keep the JVM alive. Each start step catches its own errors, so a failure in one does
 * not block the others or the browser launch.
 */
package com.quadato.digital;

import com.quadato.digital.entity.Coletor;
import com.quadato.digital.service.DigitalService;
import com.quadato.digital.service.FacialService;
import com.quadato.digital.service.NotificarService;
import com.quadato.digital.thread.FacialThread;
import com.quadato.digital.thread.NeokorosThread;
import com.quadato.digital.uteis.HttpServico;
import com.quadato.digital.uteis.Uteis;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;

@SpringBootApplication
public class DigitalApplication {

    @Autowired
    private DigitalService digitalService;
    
    @Autowired
    private FacialService facialService;

    @Autowired
    private NotificarService notificarService;

    @Autowired
    private HttpServico httpServico;

    @Value("${server.port}")
    private String porta;

    @Value("${key}")
    private String key;

    @Value("${urlZW}")
    private String urlZW;

    @Value("${empresa}")
    private Integer empresa;

    /**
     * Static so the flag can be read without a reference to this bean.
     */
    public static boolean apresentarLog;

    public static void main(String[] args) {
        SpringApplication.run(DigitalApplication.class, args);
    }

    @Value("${apresentarLog}")
    public void setApresentarLog(boolean log) {
        DigitalApplication.apresentarLog = log;
    }

    /**
     * Runs only after the context and web server have fully started, so the injected services are
     * usable here. The facial thread starts before the collector threads, and the browser opens
     * last at the configured port over https.
     */
    @EventListener(ApplicationReadyEvent.class)
    private void applicationReadyEvent() {
        configuracoes();
        inicializarThreadFacial();
        inicializarThread();
        browse("https://localhost:" + porta + "/");
    }

    private void carregarDLL() {
        try {
            // Clears the cached sys_paths so the changed java.library.path is re-read
            Field sysPathsField = ClassLoader.class.getDeclaredField("sys_paths");
            boolean prev = sysPathsField.isAccessible();
            if (!prev) {
                sysPathsField.setAccessible(true);
            }
            Object origSysPaths = sysPathsField.get(ClassLoader.class);
            sysPathsField.set(ClassLoader.class, null);
            try {
                System.setProperty("java.library.path", System.getProperty("java.library.path") + ";" + new File("").getAbsolutePath()
                        + File.separator + "libs");
                System.loadLibrary("EasyInner");
            } finally {
                sysPathsField.set(ClassLoader.class, origSysPaths);
                sysPathsField.setAccessible(prev);
            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (NoSuchFieldException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }

        try {
            String arquitetura = System.getProperty("sun.arch.data.model");
            if (arquitetura.equals("64")) {
                System.loadLibrary("nkbiosoljava_64.dll");
                System.loadLibrary("nkhwsdkjava_64.dll");
            } else {
                System.loadLibrary("nkbiosoljava.dll");
                System.loadLibrary("nkhwsdkjava.dll");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Writes the property values to the debug log and nothing else. Any exception here is
     * swallowed, so logging cannot stop startup.
     */
    private void configuracoes() {
        try {
            Uteis.logDebug("#################### ARQUIVO PROPERTIES ####################");
            Uteis.logDebug("##### APRESENTAR LOG: " + DigitalApplication.apresentarLog);
            Uteis.logDebug("##### PORTA: " + this.porta);
            Uteis.logDebug("##### CHAVE: " + this.key);
            Uteis.logDebug("##### EMPRESA: " + this.empresa);
            Uteis.logDebug("##### URL_ZW: " + this.urlZW);
            Uteis.logDebug("############################################################");
        } catch (Exception ex) {

        }
    }

    /**
     * Uses the default browser through AWT Desktop when it is supported, and otherwise falls back
     * to the Windows rundll32 URL handler. URL parsing and launch failures are printed, not
     * rethrown.
     */
    public static void browse(String url) {
        if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            try {
                desktop.browse(new URI(url));
            } catch (IOException | URISyntaxException e) {
                e.printStackTrace();
            }
        } else {//Windows
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec("rundll32 url.dll,FileProtocolHandler " + url);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Starts one daemon thread per collector returned by carregarColetores, named COLETOR_ plus
     * its collector code; for example, code 248 gives COLETOR_248. Each thread receives its
     * collector and is initialised before start. The inner try stops one failing collector, such
     * as one with a null code, from blocking the rest. The outer try covers loading the list.
     */
    private void inicializarThread() {
        try {
            List<Coletor> lista = digitalService.carregarColetores();
            for (Coletor obj : lista) {
                try {
                    NeokorosThread thread = new NeokorosThread(notificarService, httpServico);
                    thread.setDaemon(true);
                    thread.setColetor(obj);
                    thread.setName("COLETOR_" + obj.getCodColetor().toString());
                    thread.inicializar();
                    thread.start();
                } catch (Exception ex) {
                    Uteis.logDebug("ERRO THREAD: " + ex.getMessage());
                }
            }
        } catch (Exception ex) {
            Uteis.logDebug("ERRO inicializarThread: " + ex.getMessage());
        }
    }
    
    /**
     * Builds the single FACIAL thread with the access key, secret key and collection id read from
     * facialService, initialises it, then starts it as a daemon. Errors are only logged.
     */
    private void inicializarThreadFacial() {
        try {
            FacialThread thread = new FacialThread();
            thread.setAccessKey(this.facialService.getAccessKey());
            thread.setSecretKey(this.facialService.getSecretKey());
            thread.setCollectionId(this.facialService.getCollectionId());
            thread.setDaemon(true);
            thread.setName("FACIAL");
            thread.inicializar();
            thread.start();
        } catch (Exception ex) {
            Uteis.logDebug("ERRO inicializarThreadFacial: " + ex.getMessage());
        }
    }
}
