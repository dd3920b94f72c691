/*
 * Access directions, each with a string id equal to its constant name and a display text; only
 * DA_ENTRADA exists, and the constructor sets its fields once.
 */
package com.quadato.digital.enumerador;

public enum DirecaoAcessoEnum {
	DA_ENTRADA("DA_ENTRADA", "Entrada");
	
	private String id;
	private String descricao;
	
	private DirecaoAcessoEnum(final String id, final String descricao) {
		setId(id);
		setDescricao(descricao);
	}
	
	public String getId() {
		return id;
	}
	private void setId(final String id) {
		this.id = id;
	}
	public String getDescricao() {
		return descricao;
	}
	private void setDescricao(final String descricao) {
		this.descricao = descricao;
	}
	
}
