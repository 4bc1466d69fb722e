/**
 * The tile map of each mapIndex (= mapId), read [mapIndex - 1] for its rows (length) and
 * row length ([0].length) by updateLogic. The entries are the arrays of
 * StateTransitionTable.table and LookupTables.transitionTables themselves, not copies:
 * mapIndex 1-6 -> table[0..5], 7-9 -> transitionTables[0..2], 10-11 -> transitionTables[2..3].
 */
public final class MapData {

    public static final short[][][] maps = {
        StateTransitionTable.table[0],
        StateTransitionTable.table[1],
        StateTransitionTable.table[2],
        StateTransitionTable.table[3],
        StateTransitionTable.table[4],
        StateTransitionTable.table[5],
        LookupTables.transitionTables[0],
        LookupTables.transitionTables[1],
        LookupTables.transitionTables[2],
        LookupTables.transitionTables[2],
        LookupTables.transitionTables[3]
    };
}
