/*
 * Persistent record of one access collector: its description, type, access location, collector
 * code, terminal number and biometric device settings. Column definitions give database defaults
 * for host, port, resolution and turnstile use. Two getters fill in defaults in memory when their
 * field is null.
 */
package com.quadato.digital.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class Coletor {

    /**
     * Database-generated identity key, which stays null until the entity is first saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer codigo;

    private String descricao;

    private Integer tipo;

    private Integer localAcesso;

    private Integer codColetor;
    
    
    private String numeroTerminal;

    private String biometriaNumeroSerie;

    /**
     * These column definitions take effect only when the schema is generated from the entity. They
     * set database defaults such as port 5100 and resolution 512.
     */
    @Column(columnDefinition = "varchar(50) default 'localhost'")
    private String biometriaHost;

    @Column(columnDefinition = "integer default 5100")
    private Integer biometriaPort;

    @Column(columnDefinition = "integer default 512")
    private Integer biometriaResolucao;

    /**
     * Primitive, so it starts false in a new object and can never be null.
     */
    @Column(columnDefinition = "boolean default false")
    private boolean usaCatraca = false;

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getBiometriaNumeroSerie() {
        return biometriaNumeroSerie;
    }

    public void setBiometriaNumeroSerie(String biometriaNumeroSerie) {
        this.biometriaNumeroSerie = biometriaNumeroSerie;
    }

    public String getBiometriaHost() {
        return biometriaHost;
    }

    public void setBiometriaHost(String biometriaHost) {
        this.biometriaHost = biometriaHost;
    }

    public Integer getBiometriaPort() {
        return biometriaPort;
    }

    public void setBiometriaPort(Integer biometriaPort) {
        this.biometriaPort = biometriaPort;
    }

    /**
     * Returns 512 when the field is unset and stores it in the field, matching the column default,
     * so a later save writes 512.
     */
    public Integer getBiometriaResolucao() {
        if (this.biometriaResolucao == null) {
            this.biometriaResolucao = 512;
        }
        return biometriaResolucao;
    }

    public void setBiometriaResolucao(Integer biometriaResolucao) {
        this.biometriaResolucao = biometriaResolucao;
    }

    public boolean isUsaCatraca() {
        return usaCatraca;
    }

    public void setUsaCatraca(boolean usaCatraca) {
        this.usaCatraca = usaCatraca;
    }

    /**
     * A null type is replaced by the code of TipoEnum.NENHUM and kept in the field, so callers
     * never see null.
     */
    public Integer getTipo() {
        if (this.tipo == null) {
            this.tipo = TipoEnum.NENHUM.getCodigo();
        }
        return tipo;
    }

    public void setTipo(Integer tipo) {
        this.tipo = tipo;
    }

    public Integer getLocalAcesso() {
        return localAcesso;
    }

    public void setLocalAcesso(Integer localAcesso) {
        this.localAcesso = localAcesso;
    }

    public Integer getCodColetor() {
        return codColetor;
    }

    public void setCodColetor(Integer codColetor) {
        this.codColetor = codColetor;
    }
    
    public String getNumeroTerminal() {
        return numeroTerminal;
    }
    
    public void setNumeroTerminal(String numeroTerminal) {
        this.numeroTerminal = numeroTerminal;
    }
}
