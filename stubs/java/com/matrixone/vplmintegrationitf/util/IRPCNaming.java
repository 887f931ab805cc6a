/* Stand-in for the PLM server's API (see README): the schema's names on the Physical Product side. */
package com.matrixone.vplmintegrationitf.util;

public interface IRPCNaming {
	String TYPE_PLMCOREREFERENCE = "PLMCoreReference";
	String TYPE_VPMREFERENCE = "VPMReference";
}
