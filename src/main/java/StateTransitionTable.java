/**
 * Tile maps of mapId 1 to 6, read as table[mapId - 1][row][col] (GameScreen paintTiles,
 * drawMultiTileOverlays, drawMap6Overlays, updateCamera). A cell is 16 x 16 pixels; its screen position is
 * col * 16 + offsetX, row * 16 + offsetY. A cell of 0 or less can be walked on (updateCamera).
 * Every map is all 0 except the listed cells, which hold values that a drawing pass tests.
 * The map view is 176 x 208, so the right and bottom scroll limits are
 * -(cols * 16 - 176) and -(rows * 16 - 208).
 */
public final class StateTransitionTable {

    public static final short[][][] table = {
        // mapId 1: 24 cols x 24 rows. The exit to map 2 needs playerX 144 at offsetX -208
        // (= -(384 - 176)) and offsetY -176..-160 (updateLogic); map 2 puts the player back at the
        // bottom-right corner with playerY 96 (updateLogic), so the bottom limit is -176.
        // House and tree pieces of drawMultiTileOverlays: 53, 54, 55, 81, 93.
        grid(24, 24, new short[] {
            4, 3, 53,   4, 8, 54,   4, 13, 55,   4, 17, 81,   4, 21, 93 }),
        // mapId 2: 15 x 32. The talker at playerY 96/112 with offsetY -304 and offsetX
        // -32..-64 (handleKey) sets the bottom limit -304 (512 - 208) and a width of at least
        // 240. Pieces 9, 11 (they read the cell above, so not in row 0), 17, 6 .
        grid(32, 15, new short[] {
            5, 3, 9,   5, 6, 11,   5, 9, 17,   5, 12, 6 }),
        // mapId 3: 21 x 24. Talkers at playerY 128/144 with offsetY -176 and offsetX down to
        // -160 (handleKey): bottom limit -176 (384 - 208), right limit -160 (336 - 176).
        // Pieces 1 to 5 .
        grid(24, 21, new short[] {
            6, 3, 1,   6, 5, 2,   6, 7, 3,   6, 9, 4,   6, 11, 5 }),
        // mapId 4: 32 x 40. Map 6 lands at offsetX -336 and the exit to map 6 is at playerX
        // 144 (updateLogic), the talker at offsetX -336 (handleKey): right limit -336
        // (512 - 176). Stage 7 at playerY 128/144 with offsetY -432 (updateLogic): bottom limit -432
        // (640 - 208). No piece values: nothing drawn on this map tests one.
        grid(40, 32, new short[0]),
        // mapId 5: 27 x 16. Found item at playerY 160 with offsetY -48 (checkCollectible): bottom
        // limit -48 (256 - 208). Found item at offsetX -256 with playerX 80 (checkCollectible): right
        // limit -256 (432 - 176). Open field for the mobs of groups 0 and 1.
        grid(16, 27, new short[0]),
        // mapId 6: 40 x 43. Map 7 lands at offsetX -464 with playerX 112 (updateLogic): right
        // limit -464 (640 - 176). Talker and shop at playerY 112/128 with offsetY -480
        // (handleKey, checkMenuEntry): bottom limit -480 (688 - 208).
        // Every value drawMap6Overlays tests (drawMap6Overlays), on rows 24 and 27, one free cell apart;
        // 218 is followed by 87 (drawMap6Overlays), 'N' has 0 above it (drawMap6Overlays), -1..-4 stay walkable.
        grid(43, 40, new short[] {
            24, 3, 'm',   24, 5, 218,   24, 6, 87,   24, 8, 213,   24, 10, 214,
            24, 12, 8,    24, 14, 9,    24, 16, 10,  24, 18, 'N',  24, 20, 'g',
            24, 22, 'u',  24, 24, 'e',  24, 26, 's', 24, 28, 'n',  24, 30, -1,
            24, 32, -2,   24, 34, -3,   24, 36, -4,
            27, 3, 137,   27, 5, 138,   27, 7, 139,  27, 9, 127,   27, 11, 128,
            27, 13, 129,  27, 15, 130,  27, 17, 14,  27, 19, 15,   27, 21, 16,
            27, 23, 17,   27, 25, 18,   27, 27, 19,  27, 29, 20 })
    };

    /**
     * Builds a map of rows x cols cells, all 0, then sets each listed cell. cells holds
     * triples: row, col, value.
     */
    static short[][] grid(int rows, int cols, short[] cells) {
        short[][] map = new short[rows][cols];
        for (int i = 0; i < cells.length; i += 3) {
            map[cells[i]][cells[i + 1]] = cells[i + 2];
        }
        return map;
    }
}
