/**
 * The tile map of each mapIndex (= mapId), read [mapIndex - 1] for its rows (length) and
 * row length ([0].length) by updateLogic. The entries are the arrays of
 * StateTransitionTable.table and LookupTables.tileMaps themselves, not copies:
 * mapIndex 1-6 -> table[0..5], 7-9 -> tileMaps[0..2], 10-11 -> tileMaps[2..3].
 */
public final class MapData {

    public static final short[][][] maps = {
        StateTransitionTable.table[0],
        StateTransitionTable.table[1],
        StateTransitionTable.table[2],
        StateTransitionTable.table[3],
        StateTransitionTable.table[4],
        StateTransitionTable.table[5],
        LookupTables.tileMaps[0],
        LookupTables.tileMaps[1],
        LookupTables.tileMaps[2],
        LookupTables.tileMaps[2],
        LookupTables.tileMaps[3]
    };
}
