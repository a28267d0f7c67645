/*
 * Defines the string keys for stored settings. There are four single keys for configuration values
 * and three arrays of nine indexed keys, one entry per slot, for a record name, a channel id and a
 * running flag.
 */
package cyderen.com;

public class EditorKey {
   
    static  String CONFIVIEWNAMBER = "confiviewnamber";
    static  String CONFIVIDEOSIZE = "confivideosize";
    static  String CONFIVIDEOTIME ="confivideotime";
    static  String CONFIPTZ ="confiptz";

    /**
     * Index i of RECORDNAME, CHANNELID and ISRUNING names the same slot; only indexes 0 to 8
     * exist, so any loop over slots must stop at nine.
     */
    static String[] RECORDNAME={
        "recordname1",
        "recordname2",
        "recordname3",
        "recordname4",
        "recordname5",
        "recordname6",
        "recordname7",
        "recordname8",
        "recordname9"
    };

    static String[] CHANNELID = {
        "channelid1",
        "channelid2",
        "channelid3",
        "channelid4",
        "channelid5",
        "channelid6",
        "channelid7",
        "channelid8",
        "channelid9",   
    };

    static String[] ISRUNING={
        "isruning1",
        "isruning2",
        "isruning3",
        "isruning4",
        "isruning5",
        "isruning6",
        "isruning7",
        "isruning8",
        "isruning9"    
        };
}
