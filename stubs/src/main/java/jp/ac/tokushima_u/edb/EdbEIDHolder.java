// Stand-in for the EDB library's EdbEIDHolder: anything that names a tuple by its EID.
package jp.ac.tokushima_u.edb;

public interface EdbEIDHolder {
	EdbEID eid();
}
