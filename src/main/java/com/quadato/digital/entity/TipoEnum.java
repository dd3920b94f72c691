/*
 * Enum that pairs each constant with a numeric code and a display text; only NENHUM exists, with
 * code 0, and the private setters leave values fixed after construction.
 */
package com.quadato.digital.entity;

public enum TipoEnum {
	NENHUM(0, "Nenhum");
	
	private Integer codigo;
	private String descricao;
	
	private TipoEnum(final Integer codigo, final String descricao) {
		setCodigo(codigo);
		setDescricao(descricao);
	}
	
	public Integer getCodigo() {
		return codigo;
	}
	private void setCodigo(final Integer codigo) {
		this.codigo = codigo;
	}
	public String getDescricao() {
		return descricao;
	}
	private void setDescricao(final String descricao) {
		this.descricao = descricao;
	}
	
}
