/*
 * Holds two kinds of mutable, global integer tables: int fields whose values are positions from 0
 * to 66, and int arrays that list id values. A reader gets an id by putting a position into an
 * array, in the form array[index]. The class never ties a particular field to a particular array,
 * so that pairing exists only in the code that reads them. All values are set when the class is
 * initialised, and any code can reassign them afterwards; each non-empty array lists its values in
 * ascending order.
 */
package app.resources;

/* Attribute id arrays for styleables, and the attribute indices into them. */
public final class ResourceIds {
    /**
     * Each int field here is a position into one of the arrays below, not an id. Its number means
     * something only together with the array it is read from. A position p is valid only when 0 <=
     * p < array.length, and anything outside that range throws ArrayIndexOutOfBoundsException. The
     * fields are public static and not final, so a write from anywhere changes what every later
     * reader sees.
     */
    public static int valueF = 1;
    public static int valueG = 2;
    public static int valueH = 3;
    public static int valueI = 4;
    public static int valueJ = 5;
    public static int valueK = 6;
    public static int valueL = 7;
    public static int valueM = 8;
    public static int valueN = 9;
    public static int valueO = 10;
    public static int valueP = 11;
    /**
     * Many fields share a number, such as 8 here, 8 in valueM and 8 in valueF3. A shared number
     * says nothing about a shared attribute, because each field is read against its own array. Two
     * fields that both hold 8 can pick unrelated ids from two different arrays, or the same id
     * when both arrays happen to hold it at position 8.
     */
    public static int valueA0 = 8;
    public static int valueA3 = 3;
    public static int valueA6 = 1;
    /**
     * A position of 53 lies in range only for an array of at least 54 entries. Of the arrays in
     * this class, only idC (127), idB1 (124), idE1 (122), idC1 (115), idA2 (76) and idy6 (67) are
     * that long. Reading ida[53], for example, would throw, because ida ends at index 28.
     */
    public static int valueA7 = 53;
    public static int valueB0 = 9;
    public static int valueB3 = 4;
    public static int valueB6 = 2;
    public static int valueB7 = 54;
    public static int valueC0 = 10;
    public static int valueC3 = 5;
    public static int valueC6 = 3;
    public static int valueC7 = 55;
    public static int valueD0 = 11;
    public static int valueD3 = 6;
    public static int valueD6 = 4;
    public static int valueD7 = 56;
    /**
     * A position of 0 always names the first entry, so it works for every non-empty array here.
     * The one exception is idd, which has length 0, where even index 0 throws. Because ids are
     * stored in ascending order, index 0 also holds the smallest id of its array; for ida that is
     * 2130968667.
     */
    public static int valueE = 0;
    public static int valueE0 = 12;
    public static int valueE3 = 7;
    public static int valueE6 = 5;
    /**
     * This jumps from 56 (valueD7) to 59, so the numbers in a related-looking run need not be
     * consecutive. Code that loops over a range of these fields and assumes each next field is the
     * previous one plus one would read the wrong entry. Every position must be taken from its own
     * field.
     */
    public static int valueE7 = 59;
    public static int valueF0 = 13;
    public static int valueF3 = 8;
    public static int valueF6 = 6;
    public static int valueF7 = 60;
    public static int valueG0 = 14;
    public static int valueG2 = 0;
    public static int valueG3 = 9;
    public static int valueG6 = 7;
    public static int valueG7 = 61;
    public static int valueH0 = 15;
    public static int valueH2 = 1;
    public static int valueH6 = 8;
    public static int valueH7 = 62;
    public static int valueI0 = 16;
    public static int valueI2 = 2;
    /**
     * Zero appears in a large number of fields (valueE, valueG2, valueI3, valueI5, valueL4,
     * valueM1, valueM2 and more). Each of these reads the first entry of whichever array it is
     * paired with. Changing any one of them moves only that field's lookup and leaves the other
     * zero-valued fields alone.
     */
    public static int valueI3 = 0;
    public static int valueI5 = 0;
    public static int valueI6 = 9;
    public static int valueI7 = 63;
    public static int valueJ0 = 17;
    public static int valueJ2 = 3;
    public static int valueJ3 = 1;
    public static int valueJ5 = 1;
    public static int valueJ6 = 10;
    public static int valueJ7 = 64;
    public static int valueK0 = 18;
    public static int valueK3 = 2;
    public static int valueK5 = 2;
    public static int valueK6 = 11;
    public static int valueK7 = 65;
    public static int valueL0 = 19;
    public static int valueL3 = 3;
    public static int valueL4 = 0;
    public static int valueL5 = 3;
    public static int valueL6 = 12;
    /**
     * 66 is the largest position held by any field in this class. It is in range only for idC,
     * idB1, idC1, idE1, idA2 and idy6. idy6 has exactly 67 entries, so 66 is its last valid index.
     * Inserting an entry before the end of such an array would push the old last id to 67 and
     * leave this position naming a different id.
     */
    public static int valueL7 = 66;
    public static int valueM0 = 20;
    public static int valueM1 = 0;
    public static int valueM2 = 0;
    public static int valueM3 = 4;
    public static int valueM5 = 4;
    public static int valueM6 = 13;
    public static int valueN0 = 21;
    public static int valueN1 = 1;
    public static int valueN2 = 1;
    public static int valueN3 = 5;
    public static int valueN5 = 5;
    public static int valueN6 = 14;
    public static int valueN7 = 0;
    public static int valueO0 = 22;
    public static int valueO2 = 2;
    public static int valueO3 = 6;
    public static int valueO5 = 6;
    public static int valueO6 = 15;
    public static int valueO7 = 1;
    public static int valueP0 = 23;
    public static int valueP1 = 0;
    public static int valueP3 = 7;
    public static int valueP5 = 7;
    public static int valueP6 = 16;
    public static int valueP7 = 2;
    public static int valueQ0 = 24;
    public static int valueQ1 = 1;
    public static int valueQ2 = 0;
    public static int valueQ3 = 11;
    public static int valueQ5 = 8;
    public static int valueQ6 = 17;
    public static int valueR0 = 25;
    public static int valueR1 = 2;
    public static int valueR2 = 1;
    public static int valueR3 = 12;
    public static int valueR4 = 0;
    public static int valueR5 = 9;
    public static int valueR6 = 18;
    public static int valueS0 = 26;
    public static int valueS1 = 3;
    public static int valueS2 = 2;
    public static int valueS5 = 10;
    public static int valueS6 = 19;
    public static int valueT0 = 27;
    public static int valueT1 = 4;
    public static int valueT2 = 3;
    public static int valueT3 = 0;
    public static int valueT5 = 11;
    public static int valueT6 = 20;
    /**
     * Because these fields are not final, they are not compile-time constants. The compiler does
     * not inline their values into callers, and they cannot serve as switch case labels, since a
     * case label needs a constant expression. Every use reads the field's current value at run
     * time.
     */
    public static int valueU = 0;
    public static int valueU0 = 28;
    public static int valueU1 = 5;
    public static int valueU2 = 4;
    public static int valueU3 = 1;
    public static int valueU4 = 0;
    public static int valueU5 = 12;
    public static int valueU6 = 21;
    public static int valueV = 1;
    public static int valueV0 = 29;
    public static int valueV1 = 6;
    public static int valueV2 = 5;
    public static int valueV3 = 2;
    public static int valueV4 = 1;
    public static int valueV5 = 13;
    public static int valueV6 = 22;
    public static int valueW = 2;
    public static int valueW0 = 30;
    public static int valueW1 = 7;
    public static int valueW2 = 6;
    public static int valueW4 = 2;
    public static int valueW5 = 14;
    public static int valueW6 = 23;
    public static int valueX = 3;
    public static int valueX0 = 31;
    public static int valueX1 = 8;
    public static int valueX2 = 7;
    public static int valueX4 = 3;
    public static int valueX5 = 15;
    public static int valueX6 = 24;
    public static int valueY = 4;
    public static int valueY0 = 32;
    public static int valueY1 = 9;
    public static int valueY2 = 8;
    public static int valueY3 = 0;
    public static int valueY4 = 4;
    public static int valueY5 = 16;
    public static int valueY6 = 25;
    public static int valueZ = 5;
    public static int valueZ0 = 33;
    public static int valueZ1 = 10;
    public static int valueZ2 = 9;
    public static int valueZ3 = 1;
    public static int valueZ4 = 5;
    public static int valueZ5 = 17;
    public static int valueZ6 = 26;
    /**
     * The lower-case names continue the same pattern as the upper-case ones: each is a plain int
     * position with no link in code to a specific array. Sorting or renaming fields changes
     * nothing at run time. Changing a number changes which array entry a reader gets, and the
     * bounds rule is checked only when the read happens.
     */
    public static int valuea0 = 6;
    public static int valuea1 = 34;
    public static int valuea2 = 11;
    public static int valuea3 = 10;
    public static int valuea5 = 6;
    public static int valuea6 = 18;
    public static int valuea7 = 27;
    public static int valueb0 = 7;
    public static int valueb1 = 35;
    public static int valueb2 = 12;
    public static int valueb3 = 11;
    public static int valueb4 = 0;
    public static int valueb5 = 7;
    public static int valueb6 = 19;
    public static int valueb7 = 28;
    public static int valuec0 = 8;
    public static int valuec1 = 36;
    public static int valuec2 = 15;
    public static int valuec3 = 12;
    public static int valuec4 = 1;
    public static int valuec5 = 8;
    public static int valuec6 = 20;
    public static int valuec7 = 29;
    public static int valued0 = 9;
    public static int valued1 = 37;
    public static int valued2 = 16;
    public static int valued3 = 13;
    public static int valued5 = 9;
    public static int valued6 = 21;
    public static int valued7 = 30;
    public static int valuee0 = 10;
    public static int valuee1 = 39;
    public static int valuee3 = 14;
    public static int valuee4 = 0;
    public static int valuee6 = 22;
    public static int valuee7 = 31;
    public static int valuef0 = 11;
    public static int valuef1 = 40;
    public static int valuef2 = 0;
    public static int valuef3 = 15;
    public static int valuef4 = 1;
    public static int valuef5 = 0;
    public static int valuef6 = 23;
    public static int valuef7 = 32;
    public static int valueg0 = 12;
    public static int valueg1 = 41;
    public static int valueg3 = 16;
    public static int valueg4 = 2;
    public static int valueg5 = 1;
    public static int valueg6 = 24;
    public static int valueg7 = 33;
    public static int valueh0 = 13;
    public static int valueh2 = 0;
    public static int valueh3 = 19;
    public static int valueh5 = 2;
    public static int valueh6 = 25;
    public static int valueh7 = 34;
    public static int valuei0 = 14;
    public static int valuei1 = 0;
    public static int valuei2 = 1;
    public static int valuei3 = 20;
    public static int valuei4 = 0;
    public static int valuei5 = 3;
    public static int valuei7 = 35;
    public static int valuej0 = 15;
    public static int valuej1 = 1;
    public static int valuej4 = 1;
    public static int valuej5 = 4;
    public static int valuej6 = 0;
    public static int valuej7 = 36;
    public static int valuek0 = 16;
    public static int valuek1 = 2;
    public static int valuek3 = 0;
    public static int valuek4 = 2;
    public static int valuek5 = 5;
    public static int valuek6 = 1;
    public static int valuek7 = 37;
    public static int valuel = 0;
    public static int valuel0 = 17;
    public static int valuel1 = 3;
    public static int valuel3 = 1;
    public static int valuel5 = 6;
    public static int valuel6 = 2;
    public static int valuel7 = 38;
    public static int valuem = 1;
    public static int valuem0 = 18;
    public static int valuem1 = 4;
    public static int valuem2 = 0;
    public static int valuem3 = 2;
    public static int valuem5 = 9;
    public static int valuem6 = 3;
    public static int valuem7 = 39;
    public static int valuen = 2;
    public static int valuen0 = 19;
    public static int valuen1 = 5;
    public static int valuen2 = 1;
    public static int valuen4 = 0;
    public static int valuen5 = 10;
    public static int valuen6 = 4;
    public static int valuen7 = 40;
    public static int valueo = 3;
    public static int valueo0 = 20;
    public static int valueo1 = 6;
    public static int valueo2 = 2;
    public static int valueo3 = 1;
    public static int valueo4 = 1;
    public static int valueo6 = 5;
    public static int valueo7 = 41;
    public static int valuep = 4;
    public static int valuep3 = 2;
    public static int valuep4 = 2;
    public static int valuep6 = 6;
    public static int valuep7 = 42;
    public static int valueq = 5;
    public static int valueq3 = 3;
    public static int valueq4 = 3;
    public static int valueq6 = 7;
    public static int valueq7 = 43;
    public static int valuer = 6;
    public static int valuer0 = 3;
    public static int valuer1 = 0;
    public static int valuer3 = 4;
    public static int valuer4 = 4;
    public static int valuer5 = 0;
    public static int valuer6 = 8;
    public static int valuer7 = 44;
    public static int values = 7;
    public static int valuess1 = 1;
    public static int valuess3 = 6;
    public static int valuess5 = 1;
    public static int valuess6 = 9;
    public static int valuess7 = 45;
    public static int valuet0 = 0;
    public static int valuet3 = 7;
    public static int valuet5 = 2;
    public static int valuet6 = 10;
    public static int valuet7 = 46;
    public static int valueu0 = 1;
    public static int valueu1 = 0;
    public static int valueu3 = 8;
    public static int valueu5 = 3;
    public static int valueu6 = 12;
    public static int valueu7 = 47;
    public static int valuev = 0;
    public static int valuev0 = 3;
    public static int valuev1 = 1;
    public static int valuev3 = 9;
    public static int valuev5 = 4;
    public static int valuev6 = 14;
    public static int valuev7 = 48;
    public static int valuew = 1;
    public static int valuew0 = 4;
    public static int valuew1 = 2;
    public static int valuew5 = 5;
    public static int valuew7 = 49;
    public static int valuex = 2;
    public static int valuex0 = 5;
    public static int valuex3 = 0;
    public static int valuex5 = 6;
    public static int valuex6 = 0;
    public static int valuex7 = 50;
    public static int valuey0 = 6;
    public static int valuey3 = 1;
    public static int valuey5 = 7;
    public static int valuey7 = 51;
    public static int valuez0 = 7;
    public static int valuez3 = 2;
    public static int valuez6 = 0;
    public static int valuez7 = 52;
    /**
     * ida holds 29 ids, so valid positions run from 0 to 28. As a worked lookup, ida[12] is
     * 2130969016 and ida[15] is 2130969151. The same two ids sit at other positions in other
     * arrays (2130969151 is idC[71]), which is why a position is only meaningful with its own
     * array.
     */
    public static int[] ida = {
        2130968667,
        2130968675,
        2130968676,
        2130968906,
        2130968907,
        2130968908,
        2130968909,
        2130968910,
        2130968911,
        2130968950,
        2130968981,
        2130968982,
        2130969016,
        2130969136,
        2130969143,
        2130969151,
        2130969152,
        2130969156,
        2130969176,
        2130969200,
        2130969330,
        2130969464,
        2130969530,
        2130969553,
        2130969554,
        2130969714,
        2130969718,
        2130969856,
        2130969869
    };
    /**
     * idb has a single entry, so 0 is its only valid position, and any other index throws. Its one
     * value, 16842931, also appears first in idG1, idC2 and idE4, each time at index 0.
     */
    public static int[] idb = {16842931};
    public static int[] idc = {16843071};
    /**
     * idd is empty: its length is 0, a for-each loop over it runs no iterations, and every index,
     * including 0, throws ArrayIndexOutOfBoundsException. Code that reads from this array must
     * check its length first, or it will fail on the very first access.
     */
    public static int[] idd = {};
    /**
     * ide shares three ids with ida but at different positions. 2130968667 is index 0 in both,
     * 2130969136 is ide[3] but ida[13], and 2130969869 is ide[5] but ida[28]. So one position
     * field cannot serve both arrays.
     */
    public static int[] ide = {2130968667, 2130968675, 2130968829, 2130969136, 2130969718, 2130969869};
    public static int[] idf = {2130969045, 2130969182};
    /**
     * When an array mixes the smaller ids (around 16.8 million) with the larger ones (around 2.13
     * billion), all the smaller ones come first because the order is ascending. Here 16842994 is
     * at index 0 and the larger ids fill 1 to 7. Every int here fits below Integer.MAX_VALUE, so
     * sorting them as signed ints gives this same order.
     */
    public static int[] idg = {
        16842994,
        2130968734,
        2130968735,
        2130969318,
        2130969319,
        2130969459,
        2130969650,
        2130969664
    };
    /**
     * idh holds the same six ids in the same order as idB5, but each initializer creates its own
     * array object. A write such as idh[0] = x leaves idB5 unchanged, and idh == idB5 is false
     * even though Arrays.equals would return true.
     */
    public static int[] idh = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * idi and idj both contain 16843161. It sits at index 1 in idi and at index 0 in idj. idC5
     * holds it alone at index 0, so a position for this id depends entirely on which of the three
     * arrays is read.
     */
    public static int[] idi = {16842960, 16843161};
    public static int[] idj = {16843161, 16843849, 16843850, 16843851};
    public static int[] idk = {
        16842964,
        16843919,
        16844096,
        2130969016,
        2130969046,
        2130969308,
        2130969309,
        2130969704
    };
    public static int[] idt = {2130969698, 2130969699, 2130969701, 2130969702};
    public static int[] idu = {2130969304, 2130969305, 2130969306};
    public static int[] idy = {16843033, 2130969688, 2130969854, 2130969855};
    public static int[] idz = {16843074, 2130969848, 2130969849, 2130969850};
    /**
     * idA and idB both start with 16842804 at index 0. After that they share nothing, so position
     * 1 reads 16843117 from idA but 2130968655 from idB. idM7, ids0, idR7 and idh4 also start with
     * 16842804.
     */
    public static int[] idA = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static int[] idB = {
        16842804,
        2130968655,
        2130968656,
        2130968657,
        2130968658,
        2130968659,
        2130968995,
        2130968996,
        2130968997,
        2130968998,
        2130969000,
        2130969001,
        2130969002,
        2130969003,
        2130969020,
        2130969080,
        2130969111,
        2130969120,
        2130969228,
        2130969311,
        2130969769,
        2130969824
    };
    /**
     * idC is the largest array, with 127 entries. Its run idC[2] to idC[14] covers the consecutive
     * ids 2130968579 to 2130968591. 2130968592 is absent, so idC[15] is 2130968593. Worked
     * through: the position of an id cannot be computed as its value minus the first value; it has
     * to be counted entry by entry.
     */
    public static int[] idC = {
        16842839,
        16842926,
        2130968579,
        2130968580,
        2130968581,
        2130968582,
        2130968583,
        2130968584,
        2130968585,
        2130968586,
        2130968587,
        2130968588,
        2130968589,
        2130968590,
        2130968591,
        2130968593,
        2130968594,
        2130968595,
        2130968596,
        2130968597,
        2130968598,
        2130968599,
        2130968600,
        2130968601,
        2130968602,
        2130968603,
        2130968604,
        2130968605,
        2130968606,
        2130968607,
        2130968608,
        2130968609,
        2130968610,
        2130968611,
        2130968616,
        2130968624,
        2130968625,
        2130968626,
        2130968627,
        2130968654,
        2130968708,
        2130968727,
        2130968728,
        2130968729,
        2130968730,
        2130968731,
        2130968737,
        2130968738,
        2130968776,
        2130968786,
        2130968842,
        2130968843,
        2130968844,
        2130968846,
        2130968847,
        2130968848,
        2130968849,
        2130968866,
        2130968868,
        2130968879,
        2130968921,
        2130968972,
        2130968977,
        2130968978,
        2130968984,
        2130968989,
        2130969007,
        2130969008,
        2130969012,
        2130969013,
        2130969015,
        2130969151,
        2130969170,
        2130969314,
        2130969315,
        2130969316,
        2130969317,
        2130969320,
        2130969321,
        2130969322,
        2130969323,
        2130969324,
        2130969325,
        2130969326,
        2130969327,
        2130969328,
        2130969496,
        2130969497,
        2130969498,
        2130969529,
        2130969531,
        2130969562,
        2130969564,
        2130969565,
        2130969566,
        2130969623,
        2130969628,
        2130969630,
        2130969631,
        2130969675,
        2130969676,
        2130969732,
        2130969792,
        2130969794,
        2130969795,
        2130969796,
        2130969798,
        2130969799,
        2130969800,
        2130969801,
        2130969812,
        2130969813,
        2130969871,
        2130969872,
        2130969875,
        2130969876,
        2130969925,
        2130969940,
        2130969941,
        2130969942,
        2130969943,
        2130969944,
        2130969945,
        2130969946,
        2130969947,
        2130969948,
        2130969949
    };
    public static int[] idD = {
        2130968668,
        2130968679,
        2130968680,
        2130968682,
        2130968683,
        2130968684,
        2130969153,
        2130969154,
        2130969408,
        2130969472,
        2130969922,
        2130969923
    };
    public static int[] idQ = {
        16843065,
        2130969141,
        2130969177,
        2130969420,
        2130969642,
        2130969644,
        2130969885,
        2130969888,
        2130969890
    };
    /**
     * idR and idT both end with 2130969488, 2130969490 and 2130969491, with 2130969489 left out.
     * In idR these are indexes 9 to 11, and in idT they are 16 to 18. idu2 holds the same three at
     * indexes 4 to 6, followed by 2130969494.
     */
    public static int[] idR = {
        2130968677,
        2130969016,
        2130969063,
        2130969064,
        2130969065,
        2130969066,
        2130969067,
        2130969144,
        2130969463,
        2130969488,
        2130969490,
        2130969491
    };
    public static int[] idS = {16843072, 2130969194};
    public static int[] idT = {
        16843039,
        16843040,
        16843840,
        2130968677,
        2130968693,
        2130968694,
        2130968695,
        2130968696,
        2130968697,
        2130968699,
        2130968700,
        2130968701,
        2130969129,
        2130969358,
        2130969359,
        2130969360,
        2130969488,
        2130969490,
        2130969491,
        2130969494,
        2130969635,
        2130969638
    };
    public static int[] idp0 = {2130968631};
    /**
     * idq0 and ide5 overlap in the 2130968912 to 2130968918 run, but idq0 skips 2130968914 and
     * 2130968917 while ide5 has all seven. As a worked example, 2130968915 is idq0[10] but
     * ide5[3]. Inserting a missing id into idq0 would shift every later position by one.
     */
    public static int[] idq0 = {
        16843071,
        16843072,
        2130968752,
        2130968753,
        2130968754,
        2130968756,
        2130968757,
        2130968758,
        2130968912,
        2130968913,
        2130968915,
        2130968916,
        2130968918
    };
    /**
     * ids0 has 42 entries, so valid positions are 0 to 41. The seven smaller ids fill indexes 0 to
     * 6, and the larger ids start at index 7 with 2130968779. A position field meant for this
     * array must therefore lie below 42; the numbers above 41 held by the *7 fields fall outside
     * it.
     */
    public static int[] ids0 = {
        16842804,
        16842901,
        16842904,
        16842923,
        16843039,
        16843087,
        16843237,
        2130968779,
        2130968780,
        2130968784,
        2130968785,
        2130968787,
        2130968788,
        2130968789,
        2130968791,
        2130968792,
        2130968793,
        2130968794,
        2130968795,
        2130968796,
        2130968797,
        2130968802,
        2130968803,
        2130968804,
        2130968806,
        2130968822,
        2130968823,
        2130968824,
        2130968825,
        2130968826,
        2130968827,
        2130968828,
        2130969032,
        2130969142,
        2130969157,
        2130969162,
        2130969588,
        2130969635,
        2130969638,
        2130969646,
        2130969814,
        2130969829
    };
    /**
     * idh1 and idj3 share 2130969632 and 2130969667. In idh1 these are indexes 4 and 6, with
     * 2130969665 between them. In idj3 they are indexes 1 and 2.
     */
    public static int[] idh1 = {
        2130968778,
        2130968798,
        2130968799,
        2130968800,
        2130969632,
        2130969665,
        2130969667
    };
    public static int[] idp1 = {2130969178, 2130969180, 2130969181};
    public static int[] idq1 = {2130968818, 2130968821};
    public static int[] idt1 = {2130968819, 2130969396, 2130969633};
    public static int[] idx1 = {
        2130968833,
        2130968834,
        2130968835,
        2130968919,
        2130969048,
        2130969049,
        2130969050,
        2130969051,
        2130969052,
        2130969053,
        2130969054,
        2130969055,
        2130969062,
        2130969122,
        2130969411,
        2130969613,
        2130969615,
        2130969705,
        2130969856,
        2130969858,
        2130969859,
        2130969866,
        2130969870
    };
    public static int[] idy1 = {2130969242, 2130969243};
    public static int[] idz1 = {16843173, 16843551, 16844359, 2130968632, 2130969224};
    public static int[] idA1 = {16843015, 2130968732, 2130968739, 2130968740};
    /**
     * idB1 (124 entries) and idE1 (122 entries) share most of their ids, but idE1 inserts 16843189
     * and 16843190 after 16843072. Worked through: 16843551 is idB1[13] but idE1[15], and further
     * differences later on shift positions again. Each array therefore needs its own set of
     * positions.
     */
    public static int[] idB1 = {
        16842948,
        16842960,
        16842972,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843039,
        16843040,
        16843071,
        16843072,
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843701,
        16843702,
        16843770,
        16843840,
        2130968637,
        2130968638,
        2130968688,
        2130968689,
        2130968690,
        2130968771,
        2130968901,
        2130968902,
        2130968994,
        2130969091,
        2130969092,
        2130969093,
        2130969094,
        2130969095,
        2130969096,
        2130969097,
        2130969098,
        2130969099,
        2130969100,
        2130969101,
        2130969102,
        2130969103,
        2130969105,
        2130969106,
        2130969107,
        2130969108,
        2130969109,
        2130969132,
        2130969244,
        2130969245,
        2130969246,
        2130969247,
        2130969248,
        2130969249,
        2130969250,
        2130969251,
        2130969252,
        2130969253,
        2130969254,
        2130969255,
        2130969256,
        2130969257,
        2130969258,
        2130969259,
        2130969260,
        2130969261,
        2130969262,
        2130969263,
        2130969264,
        2130969265,
        2130969266,
        2130969267,
        2130969268,
        2130969269,
        2130969270,
        2130969271,
        2130969272,
        2130969273,
        2130969274,
        2130969275,
        2130969276,
        2130969277,
        2130969278,
        2130969279,
        2130969280,
        2130969281,
        2130969282,
        2130969283,
        2130969284,
        2130969285,
        2130969286,
        2130969287,
        2130969288,
        2130969289,
        2130969291,
        2130969292,
        2130969293,
        2130969294,
        2130969295,
        2130969296,
        2130969297,
        2130969298,
        2130969299,
        2130969302,
        2130969307,
        2130969453,
        2130969454,
        2130969504,
        2130969512,
        2130969523,
        2130969555,
        2130969556,
        2130969557,
        2130969893,
        2130969895,
        2130969897,
        2130969930
    };
    /**
     * idC1 has 115 entries, so positions run from 0 to 114. It has 25 smaller ids at indexes 0 to
     * 24, so its first larger id, 2130968688, is idC1[25]. In idB1 the same id sits at index 29,
     * and in idE1 at index 31.
     */
    public static int[] idC1 = {
        16842948,
        16842965,
        16842966,
        16842967,
        16842968,
        16842969,
        16842972,
        16842996,
        16842997,
        16842998,
        16842999,
        16843000,
        16843001,
        16843002,
        16843039,
        16843040,
        16843071,
        16843072,
        16843699,
        16843700,
        16843701,
        16843702,
        16843840,
        16844091,
        16844092,
        2130968688,
        2130968689,
        2130968690,
        2130968771,
        2130968810,
        2130968811,
        2130968812,
        2130968813,
        2130968814,
        2130968898,
        2130968901,
        2130968902,
        2130969091,
        2130969092,
        2130969093,
        2130969094,
        2130969095,
        2130969096,
        2130969097,
        2130969098,
        2130969099,
        2130969100,
        2130969101,
        2130969102,
        2130969103,
        2130969105,
        2130969106,
        2130969107,
        2130969108,
        2130969109,
        2130969132,
        2130969236,
        2130969244,
        2130969245,
        2130969246,
        2130969247,
        2130969248,
        2130969249,
        2130969250,
        2130969251,
        2130969252,
        2130969253,
        2130969254,
        2130969255,
        2130969256,
        2130969257,
        2130969258,
        2130969259,
        2130969260,
        2130969261,
        2130969262,
        2130969263,
        2130969264,
        2130969265,
        2130969266,
        2130969267,
        2130969268,
        2130969269,
        2130969270,
        2130969271,
        2130969272,
        2130969273,
        2130969274,
        2130969275,
        2130969276,
        2130969277,
        2130969278,
        2130969279,
        2130969280,
        2130969281,
        2130969282,
        2130969283,
        2130969284,
        2130969285,
        2130969286,
        2130969287,
        2130969288,
        2130969289,
        2130969291,
        2130969292,
        2130969293,
        2130969294,
        2130969295,
        2130969296,
        2130969297,
        2130969298,
        2130969299,
        2130969302,
        2130969303,
        2130969307
    };
    public static int[] idD1 = {2130968904, 2130969519};
    public static int[] idE1 = {
        16842948,
        16842960,
        16842972,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843039,
        16843040,
        16843071,
        16843072,
        16843189,
        16843190,
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843701,
        16843702,
        16843770,
        16843840,
        2130968637,
        2130968638,
        2130968688,
        2130968689,
        2130968690,
        2130968771,
        2130968897,
        2130968901,
        2130968902,
        2130968970,
        2130968994,
        2130969091,
        2130969092,
        2130969093,
        2130969094,
        2130969095,
        2130969096,
        2130969097,
        2130969098,
        2130969099,
        2130969100,
        2130969101,
        2130969102,
        2130969103,
        2130969105,
        2130969106,
        2130969107,
        2130969108,
        2130969109,
        2130969132,
        2130969244,
        2130969245,
        2130969246,
        2130969247,
        2130969248,
        2130969249,
        2130969250,
        2130969251,
        2130969252,
        2130969253,
        2130969254,
        2130969255,
        2130969256,
        2130969257,
        2130969258,
        2130969259,
        2130969260,
        2130969261,
        2130969263,
        2130969264,
        2130969265,
        2130969266,
        2130969267,
        2130969268,
        2130969269,
        2130969270,
        2130969271,
        2130969272,
        2130969273,
        2130969274,
        2130969275,
        2130969276,
        2130969277,
        2130969278,
        2130969279,
        2130969280,
        2130969281,
        2130969282,
        2130969283,
        2130969284,
        2130969286,
        2130969287,
        2130969288,
        2130969289,
        2130969291,
        2130969292,
        2130969293,
        2130969294,
        2130969295,
        2130969296,
        2130969297,
        2130969298,
        2130969299,
        2130969302,
        2130969307,
        2130969453,
        2130969454,
        2130969504,
        2130969512,
        2130969523,
        2130969557,
        2130969895,
        2130969897
    };
    public static int[] idF1 = {2130969223, 2130969703};
    public static int[] idG1 = {16842931, 2130969239, 2130969240, 2130969241, 2130969290, 2130969300, 2130969301};
    public static int[] idH1 = {
        2130968652,
        2130968944,
        2130968945,
        2130968946,
        2130968947,
        2130968948,
        2130968949,
        2130968951,
        2130968952,
        2130968953,
        2130969417
    };
    public static int[] idI1 = {
        2130968646,
        2130968647,
        2130968685,
        2130968841,
        2130968999,
        2130969128,
        2130969674,
        2130969836
    };
    /**
     * idJ1 holds only 2130969016. That same id appears at different positions elsewhere: ida[12],
     * idR[1], idK1[1], idO1[4], idC4[1], idq5[6], idk[3], idE4[8] and idP2[9]. Only position 0 is
     * valid in idJ1 itself.
     */
    public static int[] idJ1 = {2130969016};
    public static int[] idK1 = {2130968832, 2130969016, 2130969056, 2130969142, 2130969646, 2130969660};
    public static int[] idL1 = {2130968691, 2130968692};
    public static int[] idO1 = {
        16842766,
        2130968677,
        2130968678,
        2130968707,
        2130969016,
        2130969032,
        2130969068,
        2130969069,
        2130969142,
        2130969155,
        2130969410,
        2130969548,
        2130969588,
        2130969635,
        2130969638,
        2130969646,
        2130969915
    };
    /**
     * ide2 holds only 2130968691, the same id found at index 0 of the two-entry idL1. The two are
     * separate array objects, so a write to one does not change the other.
     */
    public static int[] ide2 = {2130968691};
    public static int[] idg2 = {2130969211, 2130969312};
    /**
     * idj2 is a run of seven consecutive ids, 2130969112 to 2130969118. Here, and only in arrays
     * with no gaps like this, index i equals value minus 2130969112: for example, idj2[3] is
     * 2130969115.
     */
    public static int[] idj2 = {2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118};
    public static int[] idk2 = {
        16844082,
        16844083,
        16844095,
        16844143,
        16844144,
        2130969110,
        2130969119,
        2130969120,
        2130969121,
        2130969902
    };
    /**
     * idp2 and idq2 differ only by 16842960, which idp2 has and idq2 lacks. As a result, 16842961
     * is idp2[2] but idq2[1], and reading index 2 from idq2 throws, because its length is 2.
     */
    public static int[] idl2 = {16843017, 16843264, 2130969123};
    public static int[] idp2 = {16842755, 16842960, 16842961};
    public static int[] idq2 = {16842755, 16842961};
    public static int[] idr2 = {
        16843165,
        16843166,
        16843169,
        16843170,
        16843171,
        16843172,
        16843265,
        16843275,
        16844048,
        16844049,
        16844050,
        16844051
    };
    public static int[] ids2 = {16843173, 16844052};
    public static int[] idt2 = {
        2130968634,
        2130968702,
        2130968725,
        2130968920,
        2130968941,
        2130969171,
        2130969172,
        2130969173,
        2130969174,
        2130969484,
        2130969590,
        2130969596,
        2130969606,
        2130969932
    };
    public static int[] idu2 = {2130969358, 2130969359, 2130969360, 2130969488, 2130969490, 2130969491, 2130969494};
    public static int[] idv2 = {
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130968943,
        2130969127,
        2130969453,
        2130969455,
        2130969893,
        2130969895,
        2130969897
    };
    /**
     * idw2 and idy2 both have 21 entries and match at indexes 0 to 15. After that idy2 starts its
     * tail with 2130969933, and idw2 ends with 2130969938 instead. Worked through: 2130969934 is
     * idw2[16] but idy2[17], so a position valid for one picks the neighbouring id in the other.
     */
    public static int[] idw2 = {
        16843551,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130968943,
        2130969127,
        2130969453,
        2130969455,
        2130969895,
        2130969897,
        2130969934,
        2130969935,
        2130969936,
        2130969937,
        2130969938
    };
    public static int[] idx2 = {
        2130968943,
        2130968994,
        2130969127,
        2130969221,
        2130969455,
        2130969504,
        2130969506,
        2130969507,
        2130969508,
        2130969509,
        2130969668,
        2130969895
    };
    public static int[] idy2 = {
        16843551,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130968943,
        2130969127,
        2130969453,
        2130969455,
        2130969895,
        2130969897,
        2130969933,
        2130969934,
        2130969935,
        2130969936,
        2130969937
    };
    public static int[] idz2 = {
        2130969127,
        2130969455,
        2130969456,
        2130969457,
        2130969474,
        2130969476,
        2130969477,
        2130969899,
        2130969900,
        2130969901,
        2130969927,
        2130969928,
        2130969929
    };
    /**
     * idA2 has 76 entries, so every position field in this class, up to 66, is within its bounds.
     * Its run from 2130969244 to 2130969299 has gaps at 2130969278 and 2130969290, which makes the
     * index of any id past those gaps one or two less than a plain count from 2130969244 would
     * give.
     */
    public static int[] idA2 = {
        16842948,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843701,
        16843702,
        2130968688,
        2130968689,
        2130968690,
        2130968771,
        2130968901,
        2130968902,
        2130969132,
        2130969244,
        2130969245,
        2130969246,
        2130969247,
        2130969248,
        2130969249,
        2130969250,
        2130969251,
        2130969252,
        2130969253,
        2130969254,
        2130969255,
        2130969256,
        2130969257,
        2130969258,
        2130969259,
        2130969260,
        2130969261,
        2130969262,
        2130969263,
        2130969264,
        2130969265,
        2130969266,
        2130969267,
        2130969268,
        2130969269,
        2130969270,
        2130969271,
        2130969272,
        2130969273,
        2130969274,
        2130969275,
        2130969276,
        2130969277,
        2130969279,
        2130969280,
        2130969281,
        2130969282,
        2130969283,
        2130969284,
        2130969285,
        2130969286,
        2130969287,
        2130969288,
        2130969289,
        2130969291,
        2130969292,
        2130969293,
        2130969294,
        2130969295,
        2130969296,
        2130969297,
        2130969298,
        2130969299,
        2130969302,
        2130969307,
        2130969409,
        2130969413,
        2130969419,
        2130969423
    };
    public static int[] idB2 = {
        16842927,
        16842948,
        16843046,
        16843047,
        16843048,
        2130968982,
        2130968987,
        2130969414,
        2130969645
    };
    public static int[] idC2 = {16842931, 16842996, 16842997, 16843137};
    public static int[] idD2 = {2130969175, 2130969179};
    public static int[] idE2 = {16843436, 16843437};
    public static int[] idF2 = {2130968670, 2130968671, 2130968672, 2130968673};
    public static int[] idK2 = {2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373};
    public static int[] idL2 = {16843296, 2130969662, 2130969663};
    /**
     * idP2 and idw3 share the block 16843191 to 16843194. It occupies indexes 1 to 4 in idP2 but 0
     * to 3 in idw3, because idP2 starts with 16842964.
     */
    public static int[] idP2 = {
        16842964,
        16843191,
        16843192,
        16843193,
        16843194,
        16843237,
        2130968677,
        2130968678,
        2130968929,
        2130969016,
        2130969156,
        2130969158,
        2130969159,
        2130969160,
        2130969163,
        2130969164,
        2130969588,
        2130969635,
        2130969638,
        2130969706,
        2130969707
    };
    public static int[] idj3 = {2130968777, 2130969632, 2130969667};
    public static int[] idn3 = {
        16843277,
        2130968957,
        2130968958,
        2130968959,
        2130968960,
        2130969470,
        2130969563,
        2130969951,
        2130969952,
        2130969953
    };
    public static int[] idw3 = {
        16843191,
        16843192,
        16843193,
        16843194,
        2130969192,
        2130969204,
        2130969205,
        2130969212,
        2130969213,
        2130969217
    };
    public static int[] idH3 = {
        16843237,
        2130968755,
        2130968779,
        2130968781,
        2130968782,
        2130968783,
        2130968784,
        2130969588,
        2130969635,
        2130969638,
        2130969700,
        2130969706,
        2130969707
    };
    /**
     * 2130969916 is the last entry of idS3 (index 2) and of idX3 (index 1), and the only entry of
     * idF5 (index 0). idX3 is idS3 without 2130968770, so removing that entry moved the shared id
     * down by one position.
     */
    public static int[] idS3 = {2130968739, 2130968770, 2130969916};
    public static int[] idW3 = {2130968983, 2130968985, 2130968986, 2130968988, 2130969229};
    public static int[] idX3 = {2130968739, 2130969916};
    /**
     * ida4 holds the pair 2130969635 and 2130969638. The same adjacent pair appears inside idT,
     * ids0, idO1, idP2, idH3, ide5, idE4 and idy6, at a different position in each. In ida4 it is
     * always indexes 0 and 1.
     */
    public static int[] ida4 = {2130969635, 2130969638};
    public static int[] idd4 = {16843958, 16844159, 2130969311};
    public static int[] idh4 = {16842804, 16844159, 2130969311};
    public static int[] idl4 = {2130968820, 2130969222};
    public static int[] idm4 = {2130969331, 2130969333, 2130969463, 2130969715, 2130969857};
    /**
     * ids4's six ids all recur in the 23-entry idt4, but idt4 places 16842754 first. So 16842766
     * is ids4[0] but idt4[1], and 16843232, which sits at ids4[5], does not occur in idt4 at all.
     */
    public static int[] ids4 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static int[] idt4 = {
        16842754,
        16842766,
        16842960,
        16843014,
        16843156,
        16843230,
        16843231,
        16843233,
        16843234,
        16843235,
        16843236,
        16843237,
        16843375,
        2130968592,
        2130968612,
        2130968614,
        2130968633,
        2130968905,
        2130969163,
        2130969164,
        2130969473,
        2130969643,
        2130969878
    };
    public static int[] idu4 = {
        16842926,
        16843052,
        16843053,
        16843054,
        16843055,
        16843056,
        16843057,
        2130969546,
        2130969708
    };
    public static int[] idv4 = {2130969424, 2130969425, 2130969426, 2130969427, 2130969428, 2130969429};
    public static int[] idw4 = {
        2130968637,
        2130968638,
        2130968994,
        2130969452,
        2130969454,
        2130969504,
        2130969555,
        2130969556,
        2130969557,
        2130969895
    };
    public static int[] idx4 = {2130969475, 2130969478};
    public static int[] idy4 = {2130968643, 2130968942, 2130969236, 2130969430, 2130969453, 2130969647};
    public static int[] idz4 = {2130968961, 2130969237};
    public static int[] idA4 = {2130969766, 2130969767, 2130969768};
    public static int[] idB4 = {16843093, 16843097, 16843173, 2130969357, 2130969635};
    public static int[] idC4 = {
        2130968677,
        2130969016,
        2130969190,
        2130969191,
        2130969196,
        2130969197,
        2130969201,
        2130969202,
        2130969203,
        2130969215,
        2130969216,
        2130969217,
        2130969227,
        2130969415
    };
    public static int[] idD4 = {2130969135, 2130969199, 2130969416, 2130969488, 2130969494};
    /**
     * idE4 has 35 entries, so valid positions are 0 to 34. Its four smaller ids fill indexes 0 to
     * 3, and the last one, 2130969879, sits at index 34. Any position field above 34 would throw
     * here.
     */
    public static int[] idE4 = {
        16842931,
        16842964,
        16842973,
        16843039,
        2130968710,
        2130968985,
        2130968986,
        2130969005,
        2130969016,
        2130969135,
        2130969191,
        2130969193,
        2130969195,
        2130969196,
        2130969197,
        2130969198,
        2130969203,
        2130969204,
        2130969205,
        2130969206,
        2130969207,
        2130969208,
        2130969209,
        2130969210,
        2130969214,
        2130969217,
        2130969218,
        2130969415,
        2130969635,
        2130969638,
        2130969709,
        2130969710,
        2130969711,
        2130969712,
        2130969879
    };
    public static int[] idF4 = {2130968817, 2130969764};
    public static int[] idG4 = {
        2130968653,
        2130968991,
        2130968992,
        2130968993,
        2130969310,
        2130969405,
        2130969412,
        2130969458,
        2130969468,
        2130969480,
        2130969589,
        2130969682,
        2130969683,
        2130969684,
        2130969685,
        2130969686,
        2130969880,
        2130969881,
        2130969882
    };
    public static int[] idH4 = {16843126, 16843465, 2130969483};
    public static int[] idI4 = {2130969697};
    public static int[] idJ4 = {16842972, 16843551, 2130969278, 2130969453, 2130969930};
    public static int[] idK4 = {2130969396};
    public static int[] idM4 = {2130969421, 2130969921};
    public static int[] idN4 = {2130969487, 2130969493};
    public static int[] idO4 = {16842948, 16842987, 16842993, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969238, 2130969587, 2130969673, 2130969689};
    public static int[] idP4 = {2130969184};
    public static int[] idQ4 = {2130968698};
    public static int[] idS4 = {
        16842970,
        16843039,
        16843296,
        16843364,
        2130968822,
        2130968896,
        2130968963,
        2130969130,
        2130969165,
        2130969235,
        2130969558,
        2130969559,
        2130969621,
        2130969622,
        2130969713,
        2130969722,
        2130969931
    };
    /**
     * idT4 runs from 2130968924 to 2130968934 but skips 2130968929, which appears in idP2 instead.
     * Worked through: idT4[5] is 2130968930, not 2130968929, and the array holds 10 entries rather
     * than the 11 a full run would need.
     */
    public static int[] idT4 = {
        2130968924,
        2130968925,
        2130968926,
        2130968927,
        2130968928,
        2130968930,
        2130968931,
        2130968932,
        2130968933,
        2130968934
    };
    public static int[] ide5 = {
        2130968912,
        2130968913,
        2130968914,
        2130968915,
        2130968916,
        2130968917,
        2130968918,
        2130969635,
        2130969638,
        2130969706,
        2130969707
    };
    public static int[] ido5 = {
        16842766,
        16842788,
        16843078,
        16843486,
        16843487,
        2130969133,
        2130969134,
        2130969225,
        2130969226,
        2130969837,
        2130969838,
        2130969839,
        2130969840,
        2130969841,
        2130969845,
        2130969846,
        2130969847,
        2130969851,
        2130969885,
        2130969886,
        2130969887,
        2130969889
    };
    public static int[] idp5 = {2130969670, 2130969671, 2130969672};
    public static int[] idq5 = {16843039, 2130968613, 2130968639, 2130968674, 2130968677, 2130968678, 2130969016, 2130969406};
    public static int[] idz5 = {16842930, 16843126, 16843131, 16843362, 2130969530};
    public static int[] idA5 = {16842960, 2130968903};
    public static int[] idB5 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] idC5 = {16843161};
    public static int[] idD5 = {2130968964};
    public static int[] idE5 = {16843044, 16843045, 16843074, 2130969649, 2130969681, 2130969728, 2130969729, 2130969733, 2130969842, 2130969843, 2130969844, 2130969884, 2130969891, 2130969892};
    public static int[] idF5 = {2130969916};
    public static int[] idG5 = {16842754, 16842994, 16843087};
    /**
     * idH5 holds 26 ids from 2130969736 to 2130969763, missing 2130969758 and 2130969760. Index 22
     * is 2130969759 and index 23 is 2130969761, so positions past the first gap differ from a
     * plain offset by one, and past the second gap by two.
     */
    public static int[] idH5 = {
        2130969736,
        2130969737,
        2130969738,
        2130969739,
        2130969740,
        2130969741,
        2130969742,
        2130969743,
        2130969744,
        2130969745,
        2130969746,
        2130969747,
        2130969748,
        2130969749,
        2130969750,
        2130969751,
        2130969752,
        2130969753,
        2130969754,
        2130969755,
        2130969756,
        2130969757,
        2130969759,
        2130969761,
        2130969762,
        2130969763
    };
    public static int[] idi6 = {
        16842901,
        16842902,
        16842903,
        16842904,
        16842906,
        16842907,
        16843105,
        16843106,
        16843107,
        16843108,
        16843692,
        16844165,
        2130969111,
        2130969120,
        2130969769,
        2130969824
    };
    public static int[] idw6 = {2130969819};
    /**
     * idy6 has exactly 67 entries, indexes 0 to 66. Its largest valid position matches the largest
     * number held by any field here (valueL7 = 66), and any position of 67 or more would throw.
     * Its seven smaller ids fill indexes 0 to 6.
     */
    public static int[] idy6 = {
        16842766,
        16842906,
        16843039,
        16843071,
        16843088,
        16843095,
        16843098,
        2130968714,
        2130968715,
        2130968716,
        2130968717,
        2130968718,
        2130968719,
        2130968720,
        2130968721,
        2130968722,
        2130968723,
        2130968724,
        2130968935,
        2130968936,
        2130968937,
        2130968938,
        2130968939,
        2130968940,
        2130969024,
        2130969025,
        2130969026,
        2130969027,
        2130969028,
        2130969029,
        2130969037,
        2130969038,
        2130969039,
        2130969040,
        2130969041,
        2130969042,
        2130969043,
        2130969047,
        2130969137,
        2130969138,
        2130969139,
        2130969140,
        2130969147,
        2130969148,
        2130969149,
        2130969150,
        2130969499,
        2130969500,
        2130969501,
        2130969502,
        2130969503,
        2130969516,
        2130969517,
        2130969518,
        2130969543,
        2130969544,
        2130969545,
        2130969635,
        2130969638,
        2130969692,
        2130969693,
        2130969694,
        2130969695,
        2130969696,
        2130969719,
        2130969720,
        2130969721
    };
    public static int[] idM7 = {16842804, 2130969030, 2130969031};
    /**
     * idQ7 shares several ids with ida at different positions. The run 2130968906 to 2130968911 is
     * ida[3..8] but idQ7[5..10], and 2130969856 is ida[27] but idQ7[21].
     */
    public static int[] idQ7 = {
        16842927,
        16843072,
        2130968733,
        2130968830,
        2130968831,
        2130968906,
        2130968907,
        2130968908,
        2130968909,
        2130968910,
        2130968911,
        2130969330,
        2130969332,
        2130969407,
        2130969415,
        2130969461,
        2130969462,
        2130969530,
        2130969714,
        2130969716,
        2130969717,
        2130969856,
        2130969860,
        2130969861,
        2130969862,
        2130969863,
        2130969864,
        2130969865,
        2130969867,
        2130969868
    };
    public static int[] idR7 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968677};
    /**
     * idS7 matches the middle of idv2 but lacks its first id, 16843551. Worked through: 16843552
     * is idS7[0] and idv2[1], and idS7's last entry, 2130969893, is idS7[11] but idv2[16].
     */
    public static int[] idS7 = {
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130969893
    };
    public static int[] idT7 = {
        16842960,
        2130968660,
        2130968899,
        2130968900,
        2130969010,
        2130969237,
        2130969450,
        2130969504,
        2130969690,
        2130969894,
        2130969896
    };
    /**
     * idU7 starts with 2130968903, which is also idA5[1]. The other four ids in idU7 form the
     * consecutive run 2130969579 to 2130969582 at indexes 1 to 4.
     */
    public static int[] idU7 = {2130968903, 2130969579, 2130969580, 2130969581, 2130969582};
    public static int[] idV7 = {16842752, 16842970, 2130969489, 2130969492, 2130969834};
    public static int[] idW7 = {16842964, 2130968677, 2130968678};
    public static int[] idX7 = {16842948};
    /**
     * idY7 holds three ids, so 0, 1 and 2 are its only valid positions. Its first id, 16842960,
     * also appears in idi, idp2, idA5, idT7 and ids4, at index 0 in all but ids4, where it sits at
     * index 2.
     */
    public static int[] idY7 = {16842960, 16842994, 16842995};
}
