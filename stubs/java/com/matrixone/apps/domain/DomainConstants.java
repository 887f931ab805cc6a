/* Stand-in for the PLM server's API (see README): the schema's names. */
package com.matrixone.apps.domain;

public interface DomainConstants {
	String RELATIONSHIP_PART_SPECIFICATION = "Part Specification";
}
