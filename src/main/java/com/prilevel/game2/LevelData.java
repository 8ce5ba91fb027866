/*
 * Holds fixed data for fifteen levels and builds one Level object for each when the class loads.
 * Each level has four static fields: an int named c, a totalSpawns value, an array of Hitbox
 * entries and an index array into that array. The static block passes each set to the Level
 * constructor, one slot at a time. initLayout later calls scale on every Hitbox that each Level
 * exposes through spawnPoints, and the isfirst flag stops any later call from scaling again. All
 * state is static, so every caller shares one copy.
 */
package com.prilevel.game2;

import com.prilevel.sprite.Sprite;

/**
 * All members are static and filled in during class initialization, so no instance of this class
 * is needed to reach the levels.
 */
public class LevelData {
    /**
     * The levels array is sized from this value once, at class initialization. Because the field
     * is public and not final, assigning it later changes neither the array's length nor the loop
     * bound in initLayout, which reads levels.length.
     */
    public static int levelCount = 15;
    /**
     * Every slot must be filled by the static block. initLayout reads levels[i].spawnPoints for
     * each index, so a slot left null throws NullPointerException there. Raising levelCount to 16
     * without a sixteenth assignment would do that.
     */
    public static Level[] levels = new Level[levelCount];
    /**
     * Starts true and is set to false at the end of a completed initLayout call. Nothing shown
     * sets it back, so scaling happens at most once for each load of this class.
     */
    private static boolean isfirst = true;
    /**
     * Each typeStarts array starts at 0, rises strictly, and every value is a valid index into the
     * hitbox array of the same level. Here 0..13 falls within spawnPoints1's 15 entries. The other
     * fourteen levels follow the same pattern; for example, typeStarts6 ends at 19 against 27
     * entries in spawnPoints6. Keep it so when adding or removing hitboxes.
     */
    static int c1 = 9, totalSpawns1 = 28,
            typeStarts1[] = {0, 2, 5, 9, 13};
    /**
     * In levels 1 to 8, the first Hitbox argument is a bare int (0, 4, 5, 6 and 7 occur). Levels 9
     * to 15 pass Sprite constants in that place instead.
     */
    static Hitbox spawnPoints1[] = {
            new Hitbox(0, 75, 249, 16, 23),
            new Hitbox(0, 107, 256, 16, 23),
            new Hitbox(0, 78, 298, 41, 56),
            new Hitbox(0, 122, 298, 28, 40),
            new Hitbox(0, 174, 296, 24, 34),
            new Hitbox(4, 190, 297, 46, 66),
            new Hitbox(4, 248, 298, 29, 41),
            new Hitbox(4, 301, 296, 39, 54),
            new Hitbox(0, 380, 296, 61, 84),
            new Hitbox(4, 451, 293, 46, 63),
            new Hitbox(0, 545, 298, 47, 65),
            new Hitbox(0, 585, 300, 32, 43),
            new Hitbox(0, 640, 298, 28, 40),
            new Hitbox(0, 692, 264, 25, 36),
            new Hitbox(0, 707, 244, 26, 36)
    };
    /**
     * totalSpawns2 is set on its own and is not the length of spawnPoints2: 33 against 14 entries.
     * Editing the array leaves this value as written.
     */
    static int c2 = 9, totalSpawns2 = 33,
            typeStarts2[] = {0, 3, 6, 10, 13};
    /**
     * This level has 14 entries, the fewest here. typeStarts2 {0, 3, 6, 10, 13} leaves gaps of 3,
     * 3, 4 and 3, and a single entry, index 13, lies past its last value.
     */
    static Hitbox spawnPoints2[] = {
            new Hitbox(0, 80, 252, 16, 23),
            new Hitbox(0, 162, 251, 17, 24),
            new Hitbox(0, 206, 276, 24, 33),
            new Hitbox(4, 240, 251, 17, 24),
            new Hitbox(0, 244, 276, 24, 33),
            new Hitbox(0, 276, 251, 17, 24),
            new Hitbox(0, 395, 280, 30, 41),
            new Hitbox(0, 431, 251, 17, 24),
            new Hitbox(4, 491, 280, 34, 47),
            new Hitbox(0, 505, 251, 17, 23),
            new Hitbox(4, 609, 280, 29, 40),
            new Hitbox(0, 640, 256, 24, 31),
            new Hitbox(0, 656, 286, 30, 40),
            new Hitbox(0, 704, 256, 22, 32)

    };
    /**
     * typeStarts arrays differ in length from level to level. This one has six values, levels 10,
     * 12, 13 and 14 have four, and level 4 has seven. Anything reading typeStarts therefore cannot
     * assume a fixed count.
     */
    static int c3 = 9, totalSpawns3 = 38,
            typeStarts3[] = {0, 3, 8, 10, 12, 15};
    /**
     * This level has 19 entries. The index values in typeStarts3 do not line up with changes in
     * the first argument: 3 and 8 fall inside the opening run of ten kind-5 entries. Reordering
     * entries by kind would therefore move what those indices point at.
     */
    static Hitbox spawnPoints3[] = {
            new Hitbox(5, 70, 156, 22, 16),
            new Hitbox(5, 293, 74, 15, 11),
            new Hitbox(5, 350, 197, 13, 9),
            new Hitbox(5, 170, 168, 17, 12),
            new Hitbox(5, 207, 173, 17, 12),
            new Hitbox(5, 239, 178, 17, 12),
            new Hitbox(5, 310, 190, 15, 11),
            new Hitbox(5, 287, 184, 15, 11),
            new Hitbox(5, 560, 238, 13, 9),
            new Hitbox(5, 654, 236, 13, 9),
            new Hitbox(6, 437, 280, 50, 50),
            new Hitbox(0, 433, 271, 33, 45),
            new Hitbox(0, 148, 265, 48, 67),
            new Hitbox(0, 232, 259, 43, 59),
            new Hitbox(0, 302, 260, 35, 48),
            new Hitbox(4, 389, 295, 56, 78),
            new Hitbox(4, 522, 279, 47, 65),
            new Hitbox(0, 602, 256, 29, 38),
            new Hitbox(0, 668, 284, 47, 63)
    };
    /**
     * typeStarts4 is the longest here, with seven values ending at 17. The 21 entries in
     * spawnPoints4 leave indices 17 to 20 past the last value.
     */
    static int c4 = 9, totalSpawns4 = 40,
            typeStarts4[] = {0, 3, 5, 8, 10, 14, 17};
    /**
     * This level has 21 entries. The ones at indices 13 and 19 overlap entries at nearby
     * coordinates, and each entry is still a separate object.
     */
    static Hitbox spawnPoints4[] = {
            new Hitbox(5, 82, 158, 21, 14),
            new Hitbox(5, 90, 246, 21, 14),
            new Hitbox(5, 169, 246, 21, 14),
            new Hitbox(5, 317, 190, 10, 7),
            new Hitbox(5, 336, 257, 12, 9),
            new Hitbox(5, 662, 238, 15, 10),
            new Hitbox(5, 691, 229, 15, 10),
            new Hitbox(5, 717, 219, 14, 9),
            new Hitbox(4, 167, 69, 23, 30),
            new Hitbox(6, 132, 66, 25, 25),
            new Hitbox(6, 281, 317, 32, 32),
            new Hitbox(0, 311, 332, 26, 37),
            new Hitbox(0, 254, 68, 29, 35),
            new Hitbox(0, 350, 348, 32, 43),
            new Hitbox(0, 336, 136, 17, 24),
            new Hitbox(0, 389, 104, 19, 27),
            new Hitbox(0, 427, 105, 20, 28),
            new Hitbox(0, 633, 98, 21, 31),
            new Hitbox(0, 652, 145, 23, 31),
            new Hitbox(0, 711, 222, 25, 35),
            new Hitbox(0, 687, 241, 30, 42)
    };
    /**
     * totalSpawns5 is 44, against only 16 entries in spawnPoints5. Across levels 1 to 8, the
     * totalSpawns values run 28, 33, 38, 40, 44, 45, 45 and 46.
     */
    static int c5 = 9, totalSpawns5 = 44,
            typeStarts5[] = {0, 5, 8, 10, 13};
    /**
     * This level has 16 entries. typeStarts5 ends at 13, so indices 13 to 15, the last three
     * kind-5 entries, lie past its last value.
     */
    static Hitbox spawnPoints5[] = {
            new Hitbox(0, 327, 283, 59, 81),
            new Hitbox(0, 201, 286, 36, 50),
            new Hitbox(0, 368, 269, 37, 52),
            new Hitbox(0, 392, 265, 28, 39),
            new Hitbox(4, 417, 273, 38, 54),
            new Hitbox(6, 413, 259, 28, 28),
            new Hitbox(4, 425, 284, 59, 80),
            new Hitbox(4, 453, 269, 31, 43),
            new Hitbox(0, 484, 270, 48, 66),
            new Hitbox(0, 547, 283, 59, 81),
            new Hitbox(6, 568, 279, 55, 55),
            new Hitbox(6, 445, 263, 34, 34),
            new Hitbox(5, 395, 249, 11, 8),
            new Hitbox(5, 407, 249, 11, 8),
            new Hitbox(5, 457, 256, 11, 7),
            new Hitbox(5, 586, 149, 24, 17)

    };
    /**
     * Level 6 shares totalSpawns 45 with level 7, so those two values are the same even though the
     * levels hold different hitbox sets.
     */
    static int c6 = 9, totalSpawns6 = 45,
            typeStarts6[] = {0, 4, 7, 11, 19};
    /**
     * The comma after the last entry is legal in a Java array initializer and adds no element, so
     * this array holds 27 entries, the most of any level.
     */
    static Hitbox spawnPoints6[] = {
            new Hitbox(0, 67, 310, 44, 61),
            new Hitbox(0, 144, 310, 43, 61),
            new Hitbox(4, 246, 310, 44, 61),
            new Hitbox(4, 342, 310, 44, 61),
            new Hitbox(7, 371, 306, 45, 65),
            new Hitbox(4, 397, 310, 44, 61),
            new Hitbox(0, 524, 310, 44, 60),
            new Hitbox(0, 238, 90, 22, 29),
            new Hitbox(0, 381, 90, 22, 30),
            new Hitbox(0, 502, 96, 22, 30),
            new Hitbox(0, 547, 101, 20, 27),
            new Hitbox(5, 203, 160, 15, 10),
            new Hitbox(5, 193, 223, 14, 10),
            new Hitbox(5, 259, 162, 14, 10),
            new Hitbox(5, 272, 221, 14, 10),
            new Hitbox(5, 321, 165, 14, 10),
            new Hitbox(5, 318, 223, 14, 10),
            new Hitbox(5, 380, 168, 14, 10),
            new Hitbox(5, 380, 226, 14, 10),
            new Hitbox(5, 436, 229, 14, 10),
            new Hitbox(5, 484, 173, 14, 10),
            new Hitbox(5, 493, 232, 14, 10),
            new Hitbox(5, 536, 176, 13, 9),
            new Hitbox(5, 543, 232, 13, 9),
            new Hitbox(5, 587, 179, 14, 10),
            new Hitbox(5, 431, 171, 14, 10),
            new Hitbox(5, 590, 232, 14, 10),

    };
    /**
     * typeStarts7 {0, 6, 9, 14, 18} gives gaps of 6, 3, 5 and 4, and 25 minus 18 leaves seven
     * entries past its last value.
     */
    static int c7 = 9, totalSpawns7 = 45,
            typeStarts7[] = {0, 6, 9, 14, 18};
    /**
     * This level has 25 entries. Kind 7 appears only in levels 6, 7 and 8; here it is the last two
     * entries.
     */
    static Hitbox spawnPoints7[] = {
            new Hitbox(0, 127, 122, 17, 24),
            new Hitbox(4, 242, 122, 17, 24),
            new Hitbox(4, 267, 122, 17, 24),
            new Hitbox(4, 468, 122, 17, 24),
            new Hitbox(4, 509, 122, 16, 24),
            new Hitbox(0, 580, 122, 16, 23),
            new Hitbox(6, 35, 337, 53, 52),
            new Hitbox(6, 157, 271, 31, 31),
            new Hitbox(6, 205, 270, 34, 34),
            new Hitbox(5, 154, 326, 19, 13),
            new Hitbox(5, 237, 224, 12, 9),
            new Hitbox(5, 318, 217, 12, 9),
            new Hitbox(5, 123, 161, 11, 8),
            new Hitbox(5, 582, 168, 12, 9),
            new Hitbox(0, 260, 303, 40, 55),
            new Hitbox(0, 379, 267, 30, 41),
            new Hitbox(0, 552, 277, 30, 41),
            new Hitbox(0, 454, 303, 40, 55),
            new Hitbox(0, 640, 279, 33, 46),
            new Hitbox(0, 705, 286, 30, 41),
            new Hitbox(0, 607, 304, 40, 55),
            new Hitbox(0, 670, 304, 40, 55),
            new Hitbox(0, 506, 304, 40, 55),
            new Hitbox(7, 318, 310, 43, 61),
            new Hitbox(7, 573, 295, 44, 61),
    };
    /**
     * totalSpawns8 is 46, the largest of all fifteen levels. typeStarts8 ends at 22 against 25
     * entries.
     */
    static int c8 = 9, totalSpawns8 = 46,
            typeStarts8[] = {0, 7, 12, 19, 22};
    /**
     * This level has 25 entries. Kinds 0, 4 and 7 are interleaved between indices 6 and 21, so
     * typeStarts8 is not a list of kind boundaries.
     */
    static Hitbox spawnPoints8[] = {
            new Hitbox(5, 196, 114, 9, 6),
            new Hitbox(5, 214, 111, 9, 7),
            new Hitbox(5, 232, 108, 9, 7),
            new Hitbox(5, 210, 141, 10, 7),
            new Hitbox(5, 232, 138, 10, 7),
            new Hitbox(5, 282, 133, 10, 7),
            new Hitbox(0, 236, 234, 45, 62),
            new Hitbox(0, 84, 223, 33, 45),
            new Hitbox(0, 152, 221, 28, 37),
            new Hitbox(0, 239, 164, 14, 21),
            new Hitbox(4, 351, 243, 45, 62),
            new Hitbox(4, 396, 227, 29, 40),
            new Hitbox(7, 201, 239, 28, 41),
            new Hitbox(0, 289, 206, 28, 40),
            new Hitbox(7, 472, 228, 33, 46),
            new Hitbox(0, 604, 228, 30, 43),
            new Hitbox(4, 572, 228, 29, 40),
            new Hitbox(4, 526, 234, 34, 49),
            new Hitbox(0, 371, 230, 33, 45),
            new Hitbox(4, 582, 238, 45, 61),
            new Hitbox(0, 661, 230, 32, 44),
            new Hitbox(0, 706, 234, 29, 40),
            new Hitbox(6, 217, 244, 24, 25),
            new Hitbox(6, 645, 222, 21, 21),
            new Hitbox(6, 702, 221, 24, 24),
    };
    /**
     * From here to level 15, c is 10 instead of 9, and totalSpawns is 40 for every level, whatever
     * its array length.
     */
    static int c9 = 10, totalSpawns9 = 40,
            typeStarts9[] = {0, 5, 9, 14, 21};
    /**
     * From this level on, the first argument is a Sprite constant. That use is the only reason
     * Sprite is imported here. This level has 26 entries.
     */
    static Hitbox spawnPoints9[] = {
            new Hitbox(Sprite.WIDE, 75, 321, 32, 26),
            new Hitbox(Sprite.WIDE, 67, 294, 26, 22),
            new Hitbox(Sprite.WIDE, 96, 323, 32, 26),
            new Hitbox(Sprite.WIDE, 114, 273, 18, 14),
            new Hitbox(Sprite.WIDE, 150, 295, 26, 22),
            new Hitbox(Sprite.WIDE, 171, 323, 32, 26),
            new Hitbox(Sprite.WIDE, 189, 275, 18, 14),
            new Hitbox(Sprite.SQUARE, 219, 282, 28, 27),
            new Hitbox(Sprite.SQUARE, 248, 290, 28, 27),
            new Hitbox(Sprite.UPRIGHT, 341, 218, 28, 38),
            new Hitbox(Sprite.UPRIGHT_ALT, 386, 215, 28, 38),
            new Hitbox(Sprite.UPRIGHT_ALT, 439, 217, 28, 38),
            new Hitbox(Sprite.UPRIGHT, 444, 217, 28, 38),
            new Hitbox(Sprite.UPRIGHT, 453, 217, 28, 38),
            new Hitbox(Sprite.UPRIGHT, 469, 242, 43, 58),
            new Hitbox(Sprite.UPRIGHT, 475, 242, 43, 58),
            new Hitbox(Sprite.UPRIGHT, 480, 242, 43, 58),
            new Hitbox(Sprite.UPRIGHT, 555, 234, 33, 45),
            new Hitbox(Sprite.UPRIGHT, 550, 234, 33, 45),
            new Hitbox(Sprite.UPRIGHT, 540, 234, 33, 45),
            new Hitbox(Sprite.SLIM, 490, 225, 31, 44),
            new Hitbox(Sprite.SMALL, 614, 156, 8, 6),
            new Hitbox(Sprite.SMALL, 635, 155, 8, 6),
            new Hitbox(Sprite.SMALL, 682, 153, 8, 6),
            new Hitbox(Sprite.SMALL, 669, 156, 8, 6),
            new Hitbox(Sprite.SMALL, 653, 155, 8, 6),
    };
    /**
     * typeStarts10 has only four values, ending at 16, and spawnPoints10 has 21 entries, so five
     * of them lie past its last value.
     */
    static int c10 = 10, totalSpawns10 = 40,
            typeStarts10[] = {0, 6, 9, 16};
    /**
     * This level has 21 entries. The first three share a kind and a size and differ only in their
     * second argument, 84, 86 and 88, so each is a separate object scaled on its own.
     */
    static Hitbox spawnPoints10[] = {
            new Hitbox(Sprite.UPRIGHT, 84, 256, 26, 35),
            new Hitbox(Sprite.UPRIGHT, 86, 256, 26, 35),
            new Hitbox(Sprite.UPRIGHT, 88, 256, 26, 35),
            new Hitbox(Sprite.SLIM, 161, 261, 28, 41),
            new Hitbox(Sprite.UPRIGHT, 73, 288, 39, 54),
            new Hitbox(Sprite.UPRIGHT, 184, 293, 39, 54),
            new Hitbox(Sprite.WIDE, 339, 274, 26, 20),
            new Hitbox(Sprite.WIDE, 364, 275, 31, 25),
            new Hitbox(Sprite.WIDE, 413, 283, 37, 30),
            new Hitbox(Sprite.WIDE, 542, 304, 44, 35),
            new Hitbox(Sprite.WIDE, 503, 281, 41, 34),
            new Hitbox(Sprite.UPRIGHT, 497, 112, 26, 35),
            new Hitbox(Sprite.UPRIGHT, 415, 198, 25, 34),
            new Hitbox(Sprite.UPRIGHT, 556, 182, 26, 35),
            new Hitbox(Sprite.UPRIGHT, 599, 145, 26, 35),
            new Hitbox(Sprite.SLIM, 580, 137, 28, 41),
            new Hitbox(Sprite.SQUARE, 446, 126, 28, 27),
            new Hitbox(Sprite.SQUARE, 439, 163, 28, 27),
            new Hitbox(Sprite.SMALL, 503, 158, 12, 8),
            new Hitbox(Sprite.SMALL, 520, 155, 12, 8),
            new Hitbox(Sprite.SMALL, 534, 156, 12, 8),
    };
    /**
     * typeStarts11 {0, 6, 9, 13, 19} ends at 19, leaving four of the 23 entries past its last
     * value.
     */
    static int c11 = 10, totalSpawns11 = 40,
            typeStarts11[] = {0, 6, 9, 13, 19};
    /**
     * This level has 23 entries. Indices 2 to 5 repeat the same last three arguments and differ
     * only in the second one, which includes the nearly equal 220 and 219.
     */
    static Hitbox spawnPoints11[] = {
            new Hitbox(Sprite.SQUAT, 120, 260, 50, 44),
            new Hitbox(Sprite.SLIM, 160, 249, 30, 43),
            new Hitbox(Sprite.SQUAT, 229, 213, 31, 28),
            new Hitbox(Sprite.SQUAT, 220, 213, 31, 28),
            new Hitbox(Sprite.SQUAT, 219, 213, 31, 28),
            new Hitbox(Sprite.SQUAT, 260, 213, 31, 28),
            new Hitbox(Sprite.UPRIGHT, 464, 262, 37, 50),
            new Hitbox(Sprite.SQUAT, 436, 275, 50, 44),
            new Hitbox(Sprite.UPRIGHT, 500, 272, 35, 49),
            new Hitbox(Sprite.SQUAT, 350, 193, 39, 35),
            new Hitbox(Sprite.SQUAT, 403, 193, 39, 35),
            new Hitbox(Sprite.SLIM, 696, 246, 35, 50),
            new Hitbox(Sprite.UPRIGHT, 696, 252, 34, 47),
            new Hitbox(Sprite.WIDE, 153, 324, 24, 20),
            new Hitbox(Sprite.WIDE, 223, 300, 20, 16),
            new Hitbox(Sprite.WIDE, 389, 308, 20, 16),
            new Hitbox(Sprite.WIDE, 535, 351, 36, 29),
            new Hitbox(Sprite.WIDE, 355, 297, 20, 16),
            new Hitbox(Sprite.WIDE, 643, 342, 31, 25),
            new Hitbox(Sprite.SQUARE, 631, 184, 32, 31),
            new Hitbox(Sprite.SMALL, 484, 164, 10, 7),
            new Hitbox(Sprite.SMALL, 409, 152, 9, 6),
            new Hitbox(Sprite.SMALL, 616, 126, 10, 7),
    };
    /**
     * typeStarts12 {0, 5, 9, 15} has four values, and 21 entries leave six past its last value.
     */
    static int c12 = 10, totalSpawns12 = 40,
            typeStarts12[] = {0, 5, 9, 15};
    /**
     * This level has 21 entries. The five SMALL entries at the end share one size, and the last
     * four share their third argument, 249.
     */
    static Hitbox spawnPoints12[] = {
            new Hitbox(Sprite.UPRIGHT, 87, 238, 44, 61),
            new Hitbox(Sprite.UPRIGHT, 134, 227, 38, 52),
            new Hitbox(Sprite.SLIM, 352, 230, 34, 49),
            new Hitbox(Sprite.SQUAT, 378, 288, 70, 62),
            new Hitbox(Sprite.UPRIGHT, 420, 250, 26, 37),
            new Hitbox(Sprite.UPRIGHT, 224, 229, 38, 52),
            new Hitbox(Sprite.UPRIGHT, 270, 285, 37, 52),
            new Hitbox(Sprite.SQUAT, 237, 260, 49, 43),
            new Hitbox(Sprite.SQUAT, 427, 261, 47, 41),
            new Hitbox(Sprite.UPRIGHT, 467, 250, 26, 37),
            new Hitbox(Sprite.SQUARE, 467, 259, 38, 37),
            new Hitbox(Sprite.SQUAT, 503, 258, 66, 59),
            new Hitbox(Sprite.SQUAT, 496, 198, 43, 38),
            new Hitbox(Sprite.SQUAT, 674, 178, 47, 41),
            new Hitbox(Sprite.UPRIGHT, 712, 175, 34, 47),
            new Hitbox(Sprite.SQUAT, 593, 178, 47, 41),
            new Hitbox(Sprite.SMALL, 707, 241, 14, 10),
            new Hitbox(Sprite.SMALL, 651, 249, 14, 10),
            new Hitbox(Sprite.SMALL, 637, 249, 14, 10),
            new Hitbox(Sprite.SMALL, 620, 249, 14, 10),
            new Hitbox(Sprite.SMALL, 604, 249, 14, 10),
    };
    /**
     * typeStarts13 {0, 5, 10, 16} leaves gaps of 5, 5 and 6, with six of the 22 entries past its
     * last value.
     */
    static int c13 = 10, totalSpawns13 = 40,
            typeStarts13[] = {0, 5, 10, 16};
    /**
     * This level has 22 entries. UPRIGHT_ALT occurs only in levels 9, 13, 14 and 15, here at
     * indices 10 and 11.
     */
    static Hitbox spawnPoints13[] = {
            new Hitbox(Sprite.UPRIGHT, 79, 138, 21, 30),
            new Hitbox(Sprite.UPRIGHT, 122, 194, 23, 32),
            new Hitbox(Sprite.UPRIGHT, 137, 266, 25, 34),
            new Hitbox(Sprite.SQUARE, 206, 167, 21, 20),
            new Hitbox(Sprite.SQUAT, 167, 279, 41, 36),
            new Hitbox(Sprite.SLIM, 680, 195, 21, 30),
            new Hitbox(Sprite.SQUAT, 295, 81, 35, 31),
            new Hitbox(Sprite.SMALL, 286, 142, 8, 6),
            new Hitbox(Sprite.SQUAT, 345, 199, 34, 30),
            new Hitbox(Sprite.SQUAT, 447, 201, 34, 30),
            new Hitbox(Sprite.UPRIGHT_ALT, 361, 307, 32, 43),
            new Hitbox(Sprite.UPRIGHT_ALT, 391, 307, 32, 43),
            new Hitbox(Sprite.UPRIGHT, 681, 270, 25, 35),
            new Hitbox(Sprite.UPRIGHT, 277, 195, 22, 31),
            new Hitbox(Sprite.UPRIGHT, 699, 203, 22, 31),
            new Hitbox(Sprite.SLIM, 534, 81, 21, 30),
            new Hitbox(Sprite.SMALL, 473, 141, 8, 6),
            new Hitbox(Sprite.SMALL, 529, 141, 8, 6),
            new Hitbox(Sprite.SMALL, 568, 141, 8, 6),
            new Hitbox(Sprite.SMALL, 607, 141, 8, 6),
            new Hitbox(Sprite.SMALL, 568, 182, 8, 6),
            new Hitbox(Sprite.SMALL, 607, 182, 8, 6),
    };
    /**
     * typeStarts14 {0, 6, 11, 16} leaves gaps of 6, 5 and 5, with five of the 21 entries past its
     * last value.
     */
    static int c14 = 10, totalSpawns14 = 40,
            typeStarts14[] = {0, 6, 11, 16};
    /**
     * This level has 21 entries. The spaces before some commas have no effect, and each Hitbox
     * still takes five int arguments.
     */
    static Hitbox spawnPoints14[] = {
            new Hitbox(Sprite.UPRIGHT, 157, 121 , 26, 35),
            new Hitbox(Sprite.UPRIGHT, 195, 131 , 26, 35),
            new Hitbox(Sprite.SQUAT, 157, 258 , 39, 35),
            new Hitbox(Sprite.SQUAT, 186, 255 , 37, 33),
            new Hitbox(Sprite.UPRIGHT, 222, 268 , 32, 42),
            new Hitbox(Sprite.SLIM, 254, 234 , 29, 42),
            new Hitbox(Sprite.SMALL, 288, 163 , 13, 9),
            new Hitbox(Sprite.SMALL, 303, 165 , 13, 9),
            new Hitbox(Sprite.SQUARE, 365, 213 , 23, 22),
            new Hitbox(Sprite.SLIM, 399, 201 , 29, 42),
            new Hitbox(Sprite.SQUAT, 446, 208 , 42, 37),
            new Hitbox(Sprite.UPRIGHT, 483, 209 , 26, 35),
            new Hitbox(Sprite.UPRIGHT, 517, 209 , 26, 35),
            new Hitbox(Sprite.SQUAT, 552, 211 , 42, 37),
            new Hitbox(Sprite.SLIM, 593, 203 , 29, 42),
            new Hitbox(Sprite.UPRIGHT_ALT, 638, 213 , 26, 35),
            new Hitbox(Sprite.UPRIGHT, 706, 291 , 31, 43),
            new Hitbox(Sprite.SMALL, 632, 183 , 12, 8),
            new Hitbox(Sprite.SMALL, 702, 216 , 12, 8),
            new Hitbox(Sprite.SQUAT, 629, 283 , 38, 33),
            new Hitbox(Sprite.SQUAT, 651, 296 , 42, 37),
    };
    /**
     * typeStarts15 {0, 6, 11, 16, 21} has even gaps of 5 after the first, and 26 entries leave
     * five past its last value.
     */
    static int c15 = 10, totalSpawns15 = 40,
            typeStarts15[] = {0, 6, 11, 16, 21};
    /**
     * This level has 26 entries. As in the other levels, entries are not grouped by kind, and
     * SMALL and SQUAT entries alternate near the end.
     */
    static Hitbox spawnPoints15[] = {
            new Hitbox(Sprite.UPRIGHT, 68, 291 , 19, 26),
            new Hitbox(Sprite.UPRIGHT_ALT, 180, 293 , 23, 32),
            new Hitbox(Sprite.SQUAT, 117, 323 , 44, 39),
            new Hitbox(Sprite.SQUAT, 157, 295 , 36, 31),
            new Hitbox(Sprite.UPRIGHT, 181, 189 , 29, 38),
            new Hitbox(Sprite.SQUARE, 183, 297 , 19, 19),
            new Hitbox(Sprite.UPRIGHT, 225, 305 , 28, 38),
            new Hitbox(Sprite.SQUAT, 279, 316 , 48, 43),
            new Hitbox(Sprite.UPRIGHT, 325, 188 , 27, 37),
            new Hitbox(Sprite.SQUAT, 361, 191 , 36, 31),
            new Hitbox(Sprite.SLIM, 364, 300 , 28, 41),
            new Hitbox(Sprite.SQUAT, 430, 195 , 36, 31),
            new Hitbox(Sprite.UPRIGHT, 446, 97 , 17, 24),
            new Hitbox(Sprite.SQUAT, 530, 198 , 36, 31),
            new Hitbox(Sprite.SLIM, 537, 304 , 28, 41),
            new Hitbox(Sprite.UPRIGHT, 579, 194 , 27, 37),
            new Hitbox(Sprite.UPRIGHT, 609, 141 , 22, 30),
            new Hitbox(Sprite.UPRIGHT, 634, 136 , 21, 29),
            new Hitbox(Sprite.SLIM, 665, 132 , 19, 28),
            new Hitbox(Sprite.SMALL, 517, 204 , 8, 6),
            new Hitbox(Sprite.SQUAT, 674, 277 , 37, 33),
            new Hitbox(Sprite.SMALL, 451, 122 , 8, 6),
            new Hitbox(Sprite.UPRIGHT, 707, 274 , 27, 37),
            new Hitbox(Sprite.SMALL, 475, 87 , 7, 5),
            new Hitbox(Sprite.SMALL, 700, 213 , 8, 6),
            new Hitbox(Sprite.SQUAT, 660, 300 , 43, 38),
    };

    static {

        // This block has to stay after all the field declarations. Java runs static initializers
        // in textual order and rejects reading a static field by its simple name before that field
        // is declared, so moving the block up fails to compile. Slot k receives the data set
        // numbered k+1; for example, levels[0] is built from c1, totalSpawns1, spawnPoints1 and
        // typeStarts1.
        levels[0] = new Level(c1, totalSpawns1, spawnPoints1, typeStarts1);
        // levels[1] gets the smallest set, 14 hitboxes with five typeStarts values.
        levels[1] = new Level(c2, totalSpawns2, spawnPoints2, typeStarts2);
        // levels[2] gets 19 hitboxes and the only six-value typeStarts.
        levels[2] = new Level(c3, totalSpawns3, spawnPoints3, typeStarts3);
        // levels[3] gets 21 hitboxes and the seven-value typeStarts4.
        levels[3] = new Level(c4, totalSpawns4, spawnPoints4, typeStarts4);
        levels[4] = new Level(c5, totalSpawns5, spawnPoints5, typeStarts5);
        // levels[5] gets the largest array, 27 hitboxes.
        levels[5] = new Level(c6, totalSpawns6, spawnPoints6, typeStarts6);
        levels[6] = new Level(c7, totalSpawns7, spawnPoints7, typeStarts7);
        levels[7] = new Level(c8, totalSpawns8, spawnPoints8, typeStarts8);
        // levels[8] is the first slot built from a set whose Hitbox kinds are written as Sprite
        // constants.
        levels[8] = new Level(c9, totalSpawns9, spawnPoints9, typeStarts9);
        levels[9] = new Level(c10, totalSpawns10, spawnPoints10, typeStarts10);
        levels[10] = new Level(c11, totalSpawns11, spawnPoints11, typeStarts11);
        levels[11] = new Level(c12, totalSpawns12, spawnPoints12, typeStarts12);
        levels[12] = new Level(c13, totalSpawns13, spawnPoints13, typeStarts13);
        levels[13] = new Level(c14, totalSpawns14, spawnPoints14, typeStarts14);
        // levels[14] is the last slot. Together with the fourteen lines above, it fills every
        // index from 0 to levelCount minus 1.
        levels[14] = new Level(c15, totalSpawns15, spawnPoints15, typeStarts15);
    }

    // Scales every hitbox of every level, only on the first call.
    public static void initLayout(float scaleX, float scaleY) {
        // Without this guard a second call would run scale again on the same Hitbox objects. Any
        // later call, with any scaleX and scaleY, leaves them as the first call set them.
        if (isfirst) {
            // The loop uses levels.length, which was fixed at 15 when the class loaded, not the
            // current value of levelCount.
            for (int i = 0; i < levels.length; i++) {
                // s refers to the array held by the Level. No new array is made, so scale acts on
                // the Hitbox objects that the Level itself holds.
                Hitbox[] s = levels[i].spawnPoints;
                // The count comes from each array's own length: for example 15 calls for levels[0]
                // and 27 for levels[5].
                for (int j = 0; j < s.length; j++) {
                    // Every Hitbox in this file is created with its own new, so no two slots
                    // declared here share an object, and the same scaleX and scaleY go to every
                    // entry.
                    s[j].scale(scaleX, scaleY);
                }
            }
        }
        // This line runs only if the loops finish. If a scale call throws, isfirst stays true, and
        // the next call starts again from levels[0], scaling a second time the entries the failed
        // call had already done.
        isfirst = false;
    }
}
