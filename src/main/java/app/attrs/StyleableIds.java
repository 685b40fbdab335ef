/*
 * Holds two fixed int tables and named positions into them, with no methods. attrIds has 60
 * entries and attrIdsFull has 80, and each is listed in strictly ascending order. The
 * attrIdsIndexN constants give positions in attrIds, and the attrIdsFullIndexN constants give
 * positions in attrIdsFull; each constant equals its own suffix N. A constant is only meaningful
 * with its own array, because a shared value sits at different positions in the two: 2130968983 is
 * attrIds[10] but attrIdsFull[31].
 */
package app.attrs;

/**
 * Declared final, so it cannot be subclassed; every member is static, so callers read values as
 * StyleableIds.name without creating an instance.
 */
public final class StyleableIds {


    /**
     * Sixty values in ascending order with no repeats, so valid positions run 0 to 59. 2130968768
     * and 2130969035 appear here but not in attrIdsFull. Inserting or removing an entry shifts
     * every later position, and each attrIdsIndexN from that point would then point at a different
     * value, since nothing ties a constant to its value except its number.
     */
    public static final int[] attrIds = {
            16842948, 16843039, 16843040, 16843071, 16843072, 2130968649, 2130968650, 2130968702, 2130968768,
            2130968769, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989,
            2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996, 2130968997,
            2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969004, 2130969005,
            2130969006, 2130969007, 2130969008, 2130969009, 2130969010, 2130969011, 2130969012, 2130969013,
            2130969014, 2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021,
            2130969022, 2130969023, 2130969025, 2130969026, 2130969027, 2130969028, 2130969029, 2130969030,
            2130969031, 2130969032, 2130969035
    };

    /**
     * Eighty values, also ascending with no repeats, so valid positions run 0 to 79. It holds
     * every value of attrIds except 2130968768 and 2130969035, plus twenty-two more values below
     * 2130968649. Because of those extra low entries, shared values sit further along here:
     * 2130968649 is attrIds[5] but attrIdsFull[27].
     */
    public static final int[] attrIdsFull = {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968649, 2130968650,
            2130968702, 2130968769, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988,
            2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996,
            2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969004,
            2130969005, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010, 2130969011, 2130969012,
            2130969013, 2130969014, 2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020,
            2130969021, 2130969022, 2130969023, 2130969025, 2130969026, 2130969027, 2130969028, 2130969029,
            2130969030, 2130969031, 2130969032
    };

    // Indices into attrIds
    public static final int attrIdsIndex0= 0;
    /**
     * No attrIdsIndex7 is declared, so attrIds[7] (2130968702) has no named position; the
     * constants run 0 to 6 and then 8 to 59. For example, attrIdsIndex10 is 10 and reads
     * attrIds[10], which is 2130968983.
     */
    public static final int attrIdsIndex1= 1;
    public static final int attrIdsIndex2= 2;
    public static final int attrIdsIndex3= 3;
    public static final int attrIdsIndex4= 4;
    public static final int attrIdsIndex5= 5;
    public static final int attrIdsIndex6= 6;
    public static final int attrIdsIndex8= 8;
    public static final int attrIdsIndex9= 9;
    public static final int attrIdsIndex10= 10;
    public static final int attrIdsIndex11= 11;
    public static final int attrIdsIndex12= 12;
    public static final int attrIdsIndex13= 13;
    public static final int attrIdsIndex14= 14;
    public static final int attrIdsIndex15= 15;
    public static final int attrIdsIndex16= 16;
    public static final int attrIdsIndex17= 17;
    public static final int attrIdsIndex18= 18;
    public static final int attrIdsIndex19= 19;
    public static final int attrIdsIndex20= 20;
    public static final int attrIdsIndex21= 21;
    public static final int attrIdsIndex22= 22;
    public static final int attrIdsIndex23= 23;
    public static final int attrIdsIndex24= 24;
    public static final int attrIdsIndex25= 25;
    public static final int attrIdsIndex26= 26;
    public static final int attrIdsIndex27= 27;
    public static final int attrIdsIndex28= 28;
    public static final int attrIdsIndex29= 29;
    public static final int attrIdsIndex30= 30;
    public static final int attrIdsIndex31= 31;
    public static final int attrIdsIndex32= 32;
    public static final int attrIdsIndex33= 33;
    public static final int attrIdsIndex34= 34;
    public static final int attrIdsIndex35= 35;
    public static final int attrIdsIndex36= 36;
    public static final int attrIdsIndex37= 37;
    public static final int attrIdsIndex38= 38;
    public static final int attrIdsIndex39= 39;
    public static final int attrIdsIndex40= 40;
    public static final int attrIdsIndex41= 41;
    public static final int attrIdsIndex42= 42;
    public static final int attrIdsIndex43= 43;
    public static final int attrIdsIndex44= 44;
    public static final int attrIdsIndex45= 45;
    public static final int attrIdsIndex46= 46;
    public static final int attrIdsIndex47= 47;
    public static final int attrIdsIndex48= 48;
    public static final int attrIdsIndex49= 49;
    public static final int attrIdsIndex50= 50;
    public static final int attrIdsIndex51= 51;
    public static final int attrIdsIndex52= 52;
    public static final int attrIdsIndex53= 53;
    public static final int attrIdsIndex54= 54;
    public static final int attrIdsIndex55= 55;
    public static final int attrIdsIndex56= 56;
    public static final int attrIdsIndex57= 57;
    public static final int attrIdsIndex58= 58;
    /**
     * Highest valid position: attrIds has 60 entries, so 59 is the largest index that stays in
     * bounds.
     */
    public static final int attrIdsIndex59= 59;

    // Indices into attrIdsFull
    public static final int attrIdsFullIndex0= 0;
    /**
     * These skip 9 to 12 and 31 to 32, so attrIdsFull[9] to [12] (16843039 to 16843072) and
     * attrIdsFull[31] and [32] (2130968983 and 2130968984) have no named position here. Those six
     * values do have names in attrIds, as attrIdsIndex1 to 4, 10 and 11.
     */
    public static final int attrIdsFullIndex1= 1;
    public static final int attrIdsFullIndex2= 2;
    public static final int attrIdsFullIndex3= 3;
    public static final int attrIdsFullIndex4= 4;
    public static final int attrIdsFullIndex5= 5;
    public static final int attrIdsFullIndex6= 6;
    public static final int attrIdsFullIndex7= 7;
    public static final int attrIdsFullIndex8= 8;
    public static final int attrIdsFullIndex13= 13;
    public static final int attrIdsFullIndex14= 14;
    public static final int attrIdsFullIndex15= 15;
    public static final int attrIdsFullIndex16= 16;
    public static final int attrIdsFullIndex17= 17;
    public static final int attrIdsFullIndex18= 18;
    public static final int attrIdsFullIndex19= 19;
    public static final int attrIdsFullIndex20= 20;
    public static final int attrIdsFullIndex21= 21;
    public static final int attrIdsFullIndex22= 22;
    public static final int attrIdsFullIndex23= 23;
    public static final int attrIdsFullIndex24= 24;
    public static final int attrIdsFullIndex25= 25;
    public static final int attrIdsFullIndex26= 26;
    public static final int attrIdsFullIndex27= 27;
    public static final int attrIdsFullIndex28= 28;
    public static final int attrIdsFullIndex29= 29;
    public static final int attrIdsFullIndex30= 30;
    public static final int attrIdsFullIndex33= 33;
    public static final int attrIdsFullIndex34= 34;
    public static final int attrIdsFullIndex35= 35;
    public static final int attrIdsFullIndex36= 36;
    public static final int attrIdsFullIndex37= 37;
    public static final int attrIdsFullIndex38= 38;
    public static final int attrIdsFullIndex39= 39;
    public static final int attrIdsFullIndex40= 40;
    public static final int attrIdsFullIndex41= 41;
    public static final int attrIdsFullIndex42= 42;
    public static final int attrIdsFullIndex43= 43;
    public static final int attrIdsFullIndex44= 44;
    public static final int attrIdsFullIndex45= 45;
    public static final int attrIdsFullIndex46= 46;
    public static final int attrIdsFullIndex47= 47;
    public static final int attrIdsFullIndex48= 48;
    public static final int attrIdsFullIndex49= 49;
    public static final int attrIdsFullIndex50= 50;
    public static final int attrIdsFullIndex51= 51;
    public static final int attrIdsFullIndex52= 52;
    public static final int attrIdsFullIndex53= 53;
    public static final int attrIdsFullIndex54= 54;
    public static final int attrIdsFullIndex55= 55;
    public static final int attrIdsFullIndex56= 56;
    public static final int attrIdsFullIndex57= 57;
    public static final int attrIdsFullIndex58= 58;
    public static final int attrIdsFullIndex59= 59;
    public static final int attrIdsFullIndex60= 60;
    public static final int attrIdsFullIndex61= 61;
    public static final int attrIdsFullIndex62= 62;
    public static final int attrIdsFullIndex63= 63;
    public static final int attrIdsFullIndex64= 64;
    public static final int attrIdsFullIndex65= 65;
    public static final int attrIdsFullIndex66= 66;
    public static final int attrIdsFullIndex67= 67;
    public static final int attrIdsFullIndex68= 68;
    public static final int attrIdsFullIndex69= 69;
    public static final int attrIdsFullIndex70= 70;
    public static final int attrIdsFullIndex71= 71;
    public static final int attrIdsFullIndex72= 72;
    public static final int attrIdsFullIndex73= 73;
    public static final int attrIdsFullIndex74= 74;
    public static final int attrIdsFullIndex75= 75;
    public static final int attrIdsFullIndex76= 76;
    public static final int attrIdsFullIndex77= 77;
    public static final int attrIdsFullIndex78= 78;
    /**
     * Highest valid position: attrIdsFull has 80 entries, so 79 is the largest index that stays in
     * bounds.
     */
    public static final int attrIdsFullIndex79= 79;
}
