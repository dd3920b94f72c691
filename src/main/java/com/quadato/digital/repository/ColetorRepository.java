/*
 * Spring Data repository for Coletor rows keyed by Long, with derived lookups by the codigo and
 * codColetor properties.
 */
package com.quadato.digital.repository;

import com.quadato.digital.entity.Coletor;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ColetorRepository extends JpaRepository<Coletor, Long> {
	
	Coletor findByCodigo(Integer codigo);
	Coletor findByCodColetor(Integer codColetor);
	
}
