// Stand-in for the EDB library's EdbTC: helpers over a tuple's data.
package jp.ac.tokushima_u.edb;

public class EdbTC {
	/** The EID of the first datum that refers to a tuple, EdbEID.NULL when none does. */
	public static EdbEID getFirstValidEID(Iterable<EdbDatum> data) {
		for(EdbDatum d : data) {
			if(d.eidIsValid()) return d.eid();
		}
		return EdbEID.NULL;
	}
}
