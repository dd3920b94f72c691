/*
 * Lists the ways a person can be identified at an access point, each paired with a numeric code
 * and a description, and maps a code back to its constant.
 */
package com.quadato.digital.enumerador;

public enum MeioIdentificacaoEnum {
	DIGITAL(1, "Leitura de uma digital"),
	MATRICULATECLADOCOMPUTADOR(2, "Digitado a matrícula no teclado do computador"),
	MATRICULATECLADOCATRACA(3, "Digitado a matrícula do cliente no teclado da catraca"),
	CODIGOACESSOLEITORSERIAL(4, "Leitura de código de barras serial"),
	SENHACATRACA(5, "Digitado a senha de acesso na catraca"),
	LISTACHAMADA(6, "Presença em Lista de Chamada"),
	LIBERACAOACESSORAPIDO(7, "Liberação de Acesso Rápido"),
	COLETORDEDADOS(8, "A Definir..."),
	DIGITALCATRACA(9, "Digital Catraca");
	
	private Integer codigo;
	private String descricao;
	
	private MeioIdentificacaoEnum(final Integer codigo, final String descricao) {
		setCodigo(codigo);
		setDescricao(descricao);
	}
	
	/**
	 * Scans every constant and keeps the one whose code equals the argument. It returns null when
	 * nothing matches, which includes a null argument: 9 gives DIGITALCATRACA and 10 gives null.
	 */
	public static MeioIdentificacaoEnum getMeioIdentificacao(final Integer codigo) {
		MeioIdentificacaoEnum meioIdentificacao = null;
		for (MeioIdentificacaoEnum meio : MeioIdentificacaoEnum.values()) {
			if (meio.getCodigo().equals(codigo)) {
				meioIdentificacao = meio;
			}
		}
		return meioIdentificacao;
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
