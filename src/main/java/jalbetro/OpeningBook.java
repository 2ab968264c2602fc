/*
 * Holds a built-in chess opening book as one text string and chooses a book reply for a pair of
 * integer keys. The constructor fills the string through loadBook, and if that throws it prints an
 * error and leaves the book empty, so every later lookup finds nothing. pickReply walks the
 * records in order until both keys match, then writes the chosen move's two parsed squares into
 * the public bestMove array, drawing among weighted alternatives at random when a record lists
 * several. Callers set uciMode and verbose to shape the line printed for a hit, call pickReply,
 * then read bestMove, where 0,0 means no book move.
 */
package jalbetro;

/***************************************************
 * Internal book.                                  *
 ***************************************************/
public class OpeningBook {

    /**
     * Chooses the prefix printed before a hit when verbose is on: "info string " when true, "0 0 0
     * 0 " when false.
     */
    public boolean uciMode;
    /**
     * When true, pickReply prints each hit: the moves of the matching record with their
     * percentages, or "100%" for a record with a single move.
     */
    public boolean verbose;
    public int count;
    /**
     * Output of the last pickReply call. Index 0 is parsed from the first two characters of the
     * chosen move and index 1 from the last two. Both are reset to 0 at the start of every call,
     * so 0,0 after a call means no record matched.
     */
    public int[] bestMove = new int[2];
    /**
     * The whole book as one string, with records placed back to back and no separator between
     * them. Each record is "first,second(list)". The list is either one four-character move, or
     * moves each followed by 'p' and a weight and separated by '/'. pickReply depends on the ','
     * '(' and ')' marks being present in every record.
     */
    private String data;
    /**
     * Scratch table that pickReply refills for each matching record, where slot k holds the
     * percentage of alternative k. Its 22 slots limit how many alternatives one record may list,
     * since a longer list would index past the end. The largest lists in the book have four.
     */
    private int[] weights = new int[22];
    /**
     * Parallel to weights: slot k holds the two parsed squares of alternative k, in the order the
     * record lists them. That order fixes which random range each alternative takes.
     */
    private int[][] moves = new int[22][2];

    /**
	 * Default constructor
	 */
    OpeningBook() {
        // Defaults are plain, non-UCI output with printing on, and no book move chosen.
        uciMode = false;
        verbose = true;
        count = 0;
        bestMove[0] = 0;
        bestMove[1] = 0;
        // The output mode is set before loading, so callers can change uciMode or verbose
        // afterward without reloading.
        try {
            loadBook();
        } catch (Exception ex) {
            // Reached on any exception from loadBook. The message goes to standard output, the
            // same stream used for the book's hit lines.
            System.out.println("Error al cargar el libro!");
            // Resetting data to empty makes pickReply's scan condition 0 < -3 false, so every
            // lookup afterward leaves bestMove at 0,0 instead of reading partial text.
            count = 0;
            data = "";
        }

    }

    /**
     * Builds the book text from string literals in the order they are appended. Order matters
     * because pickReply uses the first record whose two numbers match. In a weighted list the
     * weights should add up to 100 so that every random draw lands on a move. Each weight is one
     * or two digits, and no record may list more than 22 alternatives.
     */
    private void loadBook() throws Exception {
        count = 0;
        // data is only overwritten with the finished text at the end, so clearing it here means a
        // failure partway through leaves an empty book rather than stale or partial text.
        data = "";
        // All records are collected in one buffer and turned into a string once, which avoids
        // building a new string for every append.
        StringBuffer buffer = new StringBuffer("");

        // Worked parse of this record when both keys match: after '(' the scan sits on "e2e4". The
        // character four places on is 'p', not ')', so the weighted path runs. Weight "70" is read
        // from the two digits after 'p', and '/' follows, so the scan steps 8 characters to
        // "d2d4p30", whose weight is 30 and which is followed by ')'. A draw r from 0 to 69 then
        // picks e2e4 and 70 to 99 picks d2d4.
        buffer.append("130163336,87546292(e2e4p70/d2d4p30)");
        // A record with a single move and no weight. During lookup, the ')' four characters after
        // the move's start sends pickReply down its direct path: the move is stored and "100%" is
        // printed with no random draw.
        buffer.append("1776512537,1782180833(e7e5)");
        buffer.append("105759720,95897392(g1f3)");
        buffer.append("1763456857,1776976529(b8c6p60/g8f6p40)");
        buffer.append("126207888,133657532(f1b5p50/d2d4p50)");
        buffer.append("1600095877,1597442021(g8f6p35/a7a6p65)");
        buffer.append("866177198,868765954(e1g1)");
        buffer.append("1295274770,1281122852(f8c5p40/f6e4p60)");
        buffer.append("738452577,787764277(c2c3)");
        buffer.append("1268049366,1225814314(e8g8)");
        buffer.append("884383359,935344967(d2d4)");
        buffer.append("1534504252,1483567604(c5b6)");
        buffer.append("758380125,774629899(c1g5p40/f1e1p40/d4e5p20)");
        buffer.append("1990966832,1953808154(h7h6p60/e5d4p40)");
        buffer.append("293399416,328374734(g5h4)");
        buffer.append("1463449601,1437040941(e5d4p65/d7d6p35)");
        buffer.append("743762309,793845041(e4e5)");
        buffer.append("1803796208,1754618320(h7h6)");
        buffer.append("1402818030,1359434060(d7d6p80/e5d4p20)");
        buffer.append("247643503,169624527(f6e4)");
        buffer.append("1564137064,1483982134(d1d5p70/b1d2p30)");
        buffer.append("86494883,133079429(e4c5)");
        buffer.append("680394143,777322927(d7d5)");
        buffer.append("850987226,833451502(d4e5)");
        buffer.append("1118841071,1207261907(d1d5)");
        buffer.append("118009357,80579449(c6e5)");
        buffer.append("1407650164,1348073740(d2d4)");
        buffer.append("1009203767,1073001407(a7a6)");
        buffer.append("1478500140,1491396556(b5a4p60/b5e2p40)");
        buffer.append("472382926,476261968(f6e4)");
        buffer.append("1061704176,957054594(c5e7)");
        buffer.append("829500794,824185838(c5e7)");
        buffer.append("2053620746,2091386374(a6b5)");
        buffer.append("1272675907,1228075263(d7d6p50/c6d4p50)");
        buffer.append("516700181,506717405(d2d4)");
        buffer.append("1896614742,1906224750(e4d6)");
        buffer.append("966650095,1049046747(b5c6)");
        buffer.append("609252311,587549933(d7c6)");
        buffer.append("1863873152,1752697340(d4e5)");
        buffer.append("1290353074,1280286776(d6f5)");
        buffer.append("1032857303,977157939(d1d8)");
        buffer.append("28346732,31177436(e8d8)");
        buffer.append("1140825447,1133292995(b1c3p50/f1d1p50)");
        buffer.append("788780184,762562240(d8e8)");
        buffer.append("812203548,868392696(f8c5)");
        buffer.append("983690109,1003531121(d8e8)");
        buffer.append("1150212183,1158737757(b1c3)");
        buffer.append("678597032,737117278(h7h6)");
        buffer.append("604595321,606590333(h7h6)");
        buffer.append("619250885,663369521(h7h6)");
        buffer.append("2107247117,2046879559(b7b5p60/e5e4p40)");
        buffer.append("1617068966,1629446042(e4d6)");
        buffer.append("1851522860,1765028598(e4d6p70/e4f6p30)");
        buffer.append("718472714,742925976(d2d4)");
        buffer.append("1417169548,1410266568(d7d6)");
        buffer.append("1292606504,1267630674(c8g4)");
        buffer.append("995664798,942101398(b5a4)");
        buffer.append("2136949116,2090899978(g8f6)");
        buffer.append("329258839,274713837(e1g1)");
        buffer.append("1832162539,1875640267(f8e7)");
        buffer.append("439581057,459027007(f1e1)");
        buffer.append("1688060466,1685096824(b7b5)");
        buffer.append("185650269,199132455(a4b3)");
        buffer.append("2133253231,2137659423(d7d6)");
        buffer.append("415336823,528374947(c2c3)");
        buffer.append("2136377536,2023389628(e8g8)");
        buffer.append("7664489,105526225(h2h3p85/d2d4p15)");
        buffer.append("1737643767,1637709479(c6a5p60/c8e6p40)");
        buffer.append("303356173,346643007(b3c2)");
        buffer.append("1968276714,1928266550(c7c5p60/c8b7p40)");
        buffer.append("444533075,488877911(d2d4)");
        buffer.append("1975466512,1921967588(f6d7p70/d8c7p30)");
        buffer.append("332064513,344930695(b2b3)");
        buffer.append("95991718,35196892(b1d2)");
        buffer.append("253715911,143639315(d2d4)");
        buffer.append("292919523,393911457(d2d4)");
        buffer.append("2003640986,1895229850(c8g4)");
        buffer.append("1256343644,1303593716(e8g8)");
        buffer.append("2133273833,2024348117(e8g8)");
        buffer.append("305094,28988018(c2c3p70/a2a4p30)");
        buffer.append("45718148,6681492(a4b3)");
        buffer.append("1989118646,1959882412(f8e7)");
        buffer.append("25716700,4629336(f1e1)");
        buffer.append("397950405,377051325(f3e5p70/c2c3p30)");
        buffer.append("6833314,37127338(f1e1)");
        buffer.append("201532312,224643546(c2c3)");
        buffer.append("1053622252,1034189106(d2d4)");
        buffer.append("1359793327,1376334721(b7b5)");
        buffer.append("1048691392,1034371038(a4b3)");
        buffer.append("1253561074,1226023654(d7d5)");
        buffer.append("181649907,266320759(d2d4)");
        buffer.append("1949767392,2008803826(b7b5)");
        buffer.append("465180815,404088237(a4c2)");
        buffer.append("667909607,634679051(e1g1)");
        buffer.append("1664602222,1733827270(b7b5)");
        buffer.append("414717028,481615542(c2c3p70/e1g1p30)");
        buffer.append("647313574,631583136(d7c6)");
        buffer.append("323598925,290211735(c8g4)");
        buffer.append("783774882,742034576(g4f3p50/g4h5p50)");
        buffer.append("1944993652,1995820036(d8f6)");
        buffer.append("122469368,116150112(h5g6)");
        buffer.append("1516479465,1516487635(f8d6)");
        buffer.append("720981611,721923777(b1c3)");
        buffer.append("951636893,1059275609(d2d4p70/c2c3p30)");
        buffer.append("861055906,805776354(b1c3)");
        buffer.append("71369173,75423421(c3e4)");
        buffer.append("1187576290,1089655100(e4g3)");
        buffer.append("860992630,839325190(e4f5)");
        buffer.append("1749415123,1750743311(e5d4)");
        buffer.append("851092326,864000804(f3d4)");
        buffer.append("534874481,424066127(g8f6p50/f8c5p50)");
        buffer.append("1931403098,1975118504(d4c6p65/b1c3p35)");
        buffer.append("1461544074,1370594248(b7c6)");
        buffer.append("445392384,476581536(e4e5)");
        buffer.append("1566273909,1538017857(d8e7)");
        buffer.append("738026642,764991544(d1e2)");
        buffer.append("1533715371,1520373267(f6d5)");
        buffer.append("718122222,749707568(c2c4)");
        buffer.append("1164117971,1130553913(c8a6p70/d5b6p30)");
        buffer.append("682435785,783099847(b1d2p70/b2b3p30)");
        buffer.append("438320158,532192970(a2a3)");
        // Three alternatives with weights 60, 30 and 10. The running totals are 60, 90 and 100, so
        // a draw from 0 to 59 picks b1d2, 60 to 89 picks b2b3, and 90 to 99 picks b1c3.
        buffer.append("856103088,840383780(b1d2p60/b2b3p30/b1c3p10)");
        buffer.append("1185952583,1144125885(e7e6p60/d7d5p40)");
        buffer.append("561264143,602365355(b2b3p60/e2e4p40)");
        buffer.append("181233371,137302127(e5d6)");
        buffer.append("998390063,1063936841(c7d6)");
        buffer.append("811072851,852890555(b2b3)");
        buffer.append("1410433298,1443997654(e7e6)");
        buffer.append("1610305871,1558730279(e7e6)");
        buffer.append("754744880,765257058(c2c4)");
        buffer.append("892783214,858028406(f1d3)");
        buffer.append("329980657,357712417(f1d3p50/d1f3p50)");
        buffer.append("983301501,989947739(e1g1)");
        buffer.append("1063388287,1043943209(f3g3)");
        buffer.append("534943397,457605547(f8b4)");
        buffer.append("1203582312,1074168046(d4c6)");
        buffer.append("1673432760,1678700942(b7c6)");
        buffer.append("774884402,701981926(f1d3)");
        buffer.append("1197929630,1199955394(d7d5)");
        buffer.append("682031373,799601025(e4d5)");
        buffer.append("172441137,214734077(c6d5)");
        buffer.append("1581136205,1478702751(e1g1)");
        buffer.append("548059889,666305977(e8g8)");
        buffer.append("1602797912,1499942868(c1g5)");
        buffer.append("68192565,54008517(c8e6p60/c7c6p40)");
        buffer.append("2127969794,2079230558(d4b3p80/c1e3p20)");
        buffer.append("148935661,229286479(c5b6)");
        buffer.append("2124793996,2079078832(a2a4)");
        buffer.append("285827937,342133897(d8f6p70/a7a5p30)");
        buffer.append("2137379267,2032777551(d1e2)");
        buffer.append("2099637812,2070676268(b1c3)");
        buffer.append("299476939,361981999(d8f6)");
        buffer.append("2142573929,2027838953(d1e2)");
        buffer.append("1963869818,1937037562(a4a5)");
        buffer.append("1450099085,1401302695(b1c3)");
        buffer.append("393850752,333556376(d8f6)");
        buffer.append("2031426850,2125242206(c2c3)");
        buffer.append("511843477,424196673(g8e7)");
        buffer.append("1797575803,1836585829(f1c4)");
        buffer.append("178745836,207865912(e8g8)");
        buffer.append("1971653189,1924366933(e1g1)");
        buffer.append("185698809,220705139(c5b6)");
        buffer.append("1066594647,978863773(d8f6)");
        buffer.append("1523942866,1608973118(d8f6)");
        buffer.append("1143926857,1168906451(b7c6)");
        buffer.append("1126425116,1168044598(d4b5)");
        buffer.append("1203645116,1107737866(c2c3)");
        buffer.append("1429054161,1419492923(d7d5)");
        buffer.append("403466366,533919492(d8d5)");
        buffer.append("1396246257,1382301817(f8b4p50/f8c5p30/f8e7p20)");
        buffer.append("1711694343,1726785761(f8c5)");
        buffer.append("1808637067,1790703091(g8f6)");
        buffer.append("1625968770,1635911646(d7d6)");
        buffer.append("1553288695,1539905139(h7h6)");
        buffer.append("578510840,648298042(d8f6)");
        buffer.append("791009423,756929557(f6d8)");
        buffer.append("1625902934,1669478970(g8f6)");
        buffer.append("1921161921,1894342651(d7d6)");
        buffer.append("1468944656,1428306380(d7d6)");
        // The same two numbers and move appear again further down the book. Because the scan stops
        // at the first match, only this copy is ever read.
        buffer.append("1803622602,1754876354(d7d6)");
        buffer.append("1621546179,1671478255(g8f6)");
        buffer.append("1671016875,1626515387(e5d4)");
        buffer.append("366986187,378073041(c5b4)");
        buffer.append("1068786037,1046498425(f6e4)");
        buffer.append("316180942,328989094(b4c3)");
        buffer.append("825513475,826292471(c6e5)");
        buffer.append("1958583682,1990198688(e5c4)");
        buffer.append("1309729381,1248596175(f7f5)");
        buffer.append("6016083,106345933(d7d6)");
        buffer.append("631218403,544747649(b4d2)");
        buffer.append("2119153724,2134262396(d7d5)");
        buffer.append("862876307,880741187(f6d5)");
        buffer.append("148192145,150595051(c6e7)");
        // Repeats the key pair of an earlier record exactly, so the scan always returns before
        // reaching this one.
        buffer.append("1803622602,1754876354(d7d6)");
        buffer.append("1748825763,1751833127(c5b4p90/c5b6p10)");
        buffer.append("1403398304,1404761290(b4c5p35/b4a5p35/b4e7p30)");
        buffer.append("2062676130,2046850770(e5d4)");
        buffer.append("1587160235,1588717535(d7d6)");
        buffer.append("365188198,335169826(c5b6)");
        buffer.append("259868408,188987870(c8g4)");
        buffer.append("1805992029,1782124359(d7d6)");
        buffer.append("1669473798,1702887752(e5d4)");
        buffer.append("2018723907,2023877955(d7d6)");
        buffer.append("1912160025,1910053353(d8d7)");
        buffer.append("1762130108,1754830038(d7d6)");
        buffer.append("1629527783,1730255577(a5b6)");
        buffer.append("1824631483,1816104247(c6a5)");
        buffer.append("843869997,858947299(a5c4)");
        buffer.append("1985495032,1980631414(d7d5)");
        buffer.append("1833745338,1795061650(g8h6)");
        buffer.append("2040878792,2077273558(g8f6)");
        buffer.append("1803128431,1762138303(g8f6)");
        buffer.append("126277700,100093528(f1b5p60/d2d4p30/f1c4p10)");
        buffer.append("1599904081,1563900417(f8b4)");
        buffer.append("117652124,108477252(e1g1)");
        buffer.append("2039986464,2044921954(e8g8)");
        buffer.append("112575113,120799759(d2d3)");
        buffer.append("1634556075,1626728133(d7d6)");
        buffer.append("1749478151,1784284395(e5d4p60/f8b4p40)");
        buffer.append("454165158,455334626(d8e7)");
        buffer.append("1711635923,1693226245(f6e4p50/f8b4p25/f8c5p25)");
        buffer.append("416191344,442959942(d7d5)");
        buffer.append("1265210728,1226252506(e4c3)");
        buffer.append("1611843111,1611880099(d7d5)");
        buffer.append("265472948,138312416(d1a4)");
        buffer.append("1783713331,1780836541(d8d6)");
        buffer.append("216895500,216793156(d2d4)");
        buffer.append("98787698,85316726(d2d4p50/f3e5p50)");
        buffer.append("1780699697,1790484165(f6e4p50/e5d4p50)");
        buffer.append("970668342,953620540(f1d3)");
        buffer.append("1351745946,1451598104(d7d5)");
        buffer.append("1062341641,1051233627(f3e5)");
        buffer.append("341395045,345068055(f8d6p60/b8d7p40)");
        buffer.append("2054610307,2032044269(e1g1)");
        buffer.append("81944127,109755339(e8g8)");
        buffer.append("2076190102,2019226022(c2c4)");
        buffer.append("342789803,395817647(d6e5p80/c7c6p20)");
        buffer.append("1204088279,1170490579(d4e5)");
        buffer.append("1710780147,1615158547(b8c6)");
        buffer.append("190946874,240692286(d3c2)");
        buffer.append("1837516980,1858039022(c6e5)");
        buffer.append("595221133,541195451(f2f3)");
        buffer.append("1976509833,1903433593(c6e5)");
        buffer.append("69905917,11129321(e4f2)");
        buffer.append("1588687627,1510608337(d8h4)");
        buffer.append("1977981681,1901388007(e5g4)");
        buffer.append("1496568927,1545477271(f8e8)");
        // List order, not weight size, sets each alternative's range: d1c2 comes first with 30, so
        // it takes draws 0 to 29, and b1c3 takes 30 to 99.
        buffer.append("1940446110,1883305698(d1c2p30/b1c3p70)");
        buffer.append("77372372,15116398(c8f5p70/b8a6p30)");
        buffer.append("1699681370,1631486426(b1c3)");
        buffer.append("525636193,515874273(e4c3)");
        buffer.append("2082921795,2107427995(b2c3)");
        buffer.append("1211187792,1245750856(b8d7)");
        buffer.append("705099085,686199887(d1c2)");
        buffer.append("1462264987,1430657539(c6d5)");
        buffer.append("1708710014,1709460602(e5d7p60/e1g1p40)");
        buffer.append("2122540248,2122631678(c8d7)");
        buffer.append("986412134,981918280(e1g1)");
        buffer.append("1147140058,1158861166(d8h4)");
        buffer.append("861412016,830807194(f1e1)");
        buffer.append("708003192,677373096(d3e4)");
        buffer.append("457989058,443580252(d7e5)");
        buffer.append("1354469993,1368187497(d4e5)");
        buffer.append("819725700,832388334(e4e5)");
        buffer.append("1997230833,1985574927(f6e4)");
        buffer.append("972765557,950497391(d1d4)");
        buffer.append("98598310,79331724(d7d5)");
        buffer.append("1235036218,1218734174(e5d6)");
        buffer.append("2027059150,2145459064(e4d6)");
        buffer.append("472487999,453706373(b1c3p50/f1d3p50)");
        buffer.append("1893061056,1978952070(b8c6)");
        buffer.append("508305673,468293803(d4f4)");
        buffer.append("1611749089,1706356599(c8f5)");
        buffer.append("1969266835,1968815009(b8c6)");
        buffer.append("469323866,457460364(d4f4)");
        buffer.append("1705256882,1696152912(f8e7p50/g7g6p50)");
        buffer.append("786967326,791415610(d7d6)");
        buffer.append("1225752070,1329090438(e5f3)");
        buffer.append("118658106,27376050(f6e4)");
        buffer.append("1424686909,1406025547(d2d4p80/d1e2p20)");
        buffer.append("992660606,1013151224(d6d5)");
        buffer.append("1290955530,1269162744(f1d3)");
        buffer.append("633033638,636967900(f8d6)");
        buffer.append("1268041792,1215856934(e1g1)");
        buffer.append("889211900,938258944(e8g8)");
        buffer.append("1243754581,1228732525(c2c4)");
        buffer.append("629971816,653376356(c7c6)");
        buffer.append("1112198749,1093074729(b1c3p60/c4d5p40)");
        buffer.append("783714210,802788394(e4c3)");
        buffer.append("1304742016,1291502928(b2c3)");
        buffer.append("2043893651,2066132867(d5c4)");
        buffer.append("576584766,655509598(d3c4)");
        buffer.append("600521954,562504178(c4d5)");
        buffer.append("1395819675,1349414769(h2h3)");
        buffer.append("1724543320,1679823816(c6d5)");
        buffer.append("850621988,818917802(b1c3)");
        buffer.append("1582251995,1580260009(e4c3)");
        buffer.append("1027436793,1024691155(b2c3)");
        buffer.append("1021605358,1040860270(c8f5p50/f8e8p50)");
        buffer.append("897486359,830513573(b8a6)");
        buffer.append("1045624660,983120678(c8g4p60/f7f5p40)");
        buffer.append("710374937,782320483(d6e5)");
        buffer.append("1539413569,1500753119(a6c5)");
        buffer.append("607806333,666223151(d6b4)");
        buffer.append("1388101324,1365284392(e1g1)");
        buffer.append("740834672,787784974(e8g8)");
        buffer.append("1260561263,1273670385(e1g1)");
        buffer.append("1118948793,1089033251(f1e1)");
        buffer.append("1873693602,1860114342(f1e1)");
        buffer.append("612186116,617212256(d8e7)");
        buffer.append("1390095843,1392343833(d2d3)");
        buffer.append("889436097,893116371(e4f6)");
        buffer.append("2079579205,2076563379(c1g5)");
        buffer.append("543921192,563774114(e7e2p60/b8d7p40)");
        buffer.append("1374292531,1357880527(b1c3)");
        buffer.append("1024869324,1041299404(e7e2p90/h7h6p10)");
        buffer.append("858940703,872979329(e4f6)");
        buffer.append("2109869723,2062980065(d3d4)");
        buffer.append("170219525,224559719(d6d5p50/f8e7p50)");
        buffer.append("2099426671,2046119827(f1d3)");
        buffer.append("342592963,396883639(c8g4)");
        buffer.append("1374110450,1415864684(e8f7)");
        buffer.append("2133151228,2034690238(g7g6p55/f8e7p45)");
        buffer.append("1902566184,2012248400(c8e6)");
        buffer.append("1481522937,1494784323(e5f3)");
        buffer.append("1763649677,1810546549(b8c6p60/f8b4p40)");
        buffer.append("441172268,445866364(e8g8)");
        buffer.append("325002273,317142435(f8e8)");
        buffer.append("1354968791,1370580333(e8g8)");
        buffer.append("1684063461,1678642987(f6e4)");
        buffer.append("1533339165,1486807761(e4c3)");
        buffer.append("175025881,235101825(f7f6)");
        buffer.append("251355713,167691821(d2d4)");
        buffer.append("280678169,388403955(f1c4)");
        buffer.append("221674533,157524121(b1c3)");
        buffer.append("115096266,29863634(e4d5)");
        buffer.append("1242719760,1328288084(d2d3p60/f1c4p20/f1b5p20)");
        buffer.append("1741579903,1689033837(g8f6)");
        buffer.append("1741519275,1722589577(b8c6)");
        buffer.append("1827252854,1872064064(b8c6)");
        buffer.append("1830923790,1842698956(f8c5p50/f8e7p50)");
        buffer.append("1854673728,1870132334(f8c5p50/f8e7p50)");
        buffer.append("1693516567,1744732217(e5d4)");
        buffer.append("1365221395,1351018419(b8c6p50/f8b4p50)");
        buffer.append("1095947110,1091511736(f6e4)");
        buffer.append("1812202450,1816926214(d7d5)");
        buffer.append("658817340,662059340(d8d5)");
        buffer.append("134948663,183359067(d5a5)");
        buffer.append("2014381999,2036290175(f6g4)");
        buffer.append("156735158,179400000(b1c3)");
        buffer.append("1790020119,1799892019(g8f6)");
        buffer.append("1774424195,1745342811(d7d5)");
        buffer.append("605892145,582995099(f6e4)");
        buffer.append("272490260,387378856(e4c3)");
        buffer.append("1196953381,1139397889(f8e7p50/f8c5p50)");
        buffer.append("1228819687,1293690545(d5d4)");
        buffer.append("618813996,592353380(f6d5)");
        // Same key pair as an earlier record, so this copy is never reached by the first-match
        // scan.
        buffer.append("1741519275,1722589577(b8c6)");
        buffer.append("1632238007,1671512031(f8c5p50/d7d5p50)");
        buffer.append("1961469987,1963892431(b8c6)");
        buffer.append("745026328,686323424(f6d5)");
        buffer.append("218742463,151371615(d5c3)");
        buffer.append("1774227287,1778904255(e5f4p70/f8c5p30)");
        buffer.append("1549950017,1563683631(d7d5p45/f8e7p55)");
        buffer.append("289642222,377135632(g8f6)");
        buffer.append("1256592572,1220541830(g8f6)");
        buffer.append("1640895970,1669656448(f6g4)");
        buffer.append("1393255881,1347235013(d7d5p80/d7d6p20)");
        buffer.append("775516065,722908721(d8d6)");
        buffer.append("1103222965,1132859307(d7d5)");
        buffer.append("1201273044,1197166040(e7h4)");
        buffer.append("1705490264,1695301708(d7d5p40/d7d6p40/h4e7p20)");
        buffer.append("1387269479,1349907923(g8f6)");
        buffer.append("1738984597,1693589263(d7d6)");
        buffer.append("1770909867,1780092291(e5d4)");
        buffer.append("1424336553,1457228471(d4c3)");
        buffer.append("1453413282,1401791750(c3b2)");
        buffer.append("122064373,30991979(d7d5)");
        buffer.append("1275481883,1256376097(g8f6p60/f8b4p40)");
        buffer.append("258597837,220356171(b8c6)");
        buffer.append("382038462,362476118(g8f6)");
        buffer.append("114156448,99960704(g1f3)");
        buffer.append("235623006,238999286(d2d4)");
        buffer.append("1029344951,1024964285(f3d4)");
        buffer.append("2097083019,2077345585(b1c3)");
        buffer.append("1946583483,1883162021(b1c3)");
        buffer.append("2004338219,1903141625(f1d3)");
        buffer.append("2123912297,2033410299(b1c3)");
        // One of the largest lists in the book, with four alternatives, which fills slots 0 to 3
        // of moves and weights. The ranges are 0–29 for f1e2, 30–59 for c1e3, 60–79 for f2f4 and
        // 80–99 for d4c6.
        buffer.append("1986214029,1893490571(f1e2p30/c1e3p30/f2f4p20/d4c6p20)");
        buffer.append("1971538062,2010664772(c1e3p35/f1e2p35/f1b5p30)");
        buffer.append("2124106685,2066963743(c1g5p70/d4c6p30)");
        buffer.append("1650692128,1734074816(f1e2p30/c1e3p30/f2f4p20/d4c6p20)");
        // The smallest weight is listed first here, so f1b5 takes draws 0 to 14, c2c3 takes 15 to
        // 34, and d2d4 takes 35 to 99.
        buffer.append("242958857,163366557(f1b5p15/c2c3p20/d2d4p65)");
        buffer.append("652564203,557441205(b5d7)");
        buffer.append("2022124254,2144024246(e1g1p50/c2c4p50)");
        buffer.append("1753897387,1849881789(c2c3)");
        buffer.append("1793916745,1822446455(f1e1)");
        buffer.append("2041606442,2115732626(e1g1)");
        buffer.append("1626384131,1716982601(d2d4)");
        buffer.append("2077677512,2096702296(b1c3)");
        buffer.append("2022124562,2139674990(b1c3)");
        buffer.append("1123256474,1171643968(e1g1)");
        buffer.append("1544440957,1519256683(d2d4)");
        buffer.append("1868533908,1772577824(f3d4)");
        buffer.append("1112531237,1146507445(b1c3)");
        buffer.append("943256533,1063338985(b5c6)");
        buffer.append("1746920045,1879047345(e1g1)");
        buffer.append("2032520224,2145739590(c2c3)");
        buffer.append("1284704928,1254769126(h2h3)");
        buffer.append("656448775,537504937(c2c3p70/d2d4p30)");
        buffer.append("742967963,722657105(d1e2p60/d2d3p30/e1g1p10)");
        buffer.append("19145248,115960462(f1e1)");
        buffer.append("615561643,553508293(b5a4)");
        buffer.append("85136789,44545381(f1e2)");
        buffer.append("498891768,438196986(d2d3p60/d2d4p40)");
        buffer.append("351395492,333123370(e1g1)");
        buffer.append("516245727,460941685(d2d3p70/d1c2p30)");
        buffer.append("125154167,4526767(d2d4)");
        buffer.append("1026203360,982886102(f3d4)");
        buffer.append("2089738972,2085869402(b1c3)");
        buffer.append("2129353706,2091994484(f1b5p80/f1c4p20)");
        buffer.append("1953861176,1975314474(c1g5p75/f1e2p25)");
        buffer.append("1215988506,1215687148(d1d2p50/f2f4p50)");
        buffer.append("1844297069,1821792841(d4b3)");
        buffer.append("2011557484,1966794894(f1b5)");
        buffer.append("1601960590,1572851366(e1g1)");
        buffer.append("2145126098,2099384456(f1b5)");
        buffer.append("2007432886,1970542756(f1b5p40/c1e3p40/f1c4p20)");
        buffer.append("117827544,129331980(d2d4p60/f1b5p40)");
        buffer.append("877935409,882643783(f3d4)");
        buffer.append("1978681101,1918526155(b1c3)");
        buffer.append("1990370051,1932240153(d4b5)");
        buffer.append("2128299187,2038272209(b1c3)");
        buffer.append("1720129675,1622453931(c1e3)");
        buffer.append("857796838,864702898(e4e5)");
        buffer.append("944300930,954422146(e1g1)");
        buffer.append("940307288,950903720(e1g1)");
        buffer.append("429628071,423585817(b1c3)");
        buffer.append("239616644,242231004(d2d4p60/c2c3p40)");
        buffer.append("90390842,89642182(b1c3)");
        buffer.append("899432265,920397771(g1f3p60/c2c3p40)");
        buffer.append("237321004,233746348(d2d4)");
        buffer.append("237307388,175032668(e4d5p55/b1c3p45)");
        buffer.append("2025702844,2112163394(c2c4)");
        buffer.append("2079078570,2128026540(b1c3)");
        buffer.append("1887908890,2008949880(g1f3)");
        buffer.append("1200186214,1084481692(f1d3)");
        buffer.append("1968107623,1925561957(d3c4)");
        buffer.append("637966759,642487087(e1g1)");
        buffer.append("1373773923,1344345045(e1g1)");
        buffer.append("1962412146,1937884974(d3c4)");
        buffer.append("1758539201,1869884461(c4d5p70/f1d3p30)");
        buffer.append("1901015138,1979584756(f1d3p60/c1g5p40)");
        buffer.append("2039054748,2117435778(g1f3)");
        buffer.append("1287659100,1221184082(c4d5)");
        buffer.append("1896620216,1974526174(c1g5)");
        buffer.append("1887710158,1975392668(b1c3)");
        buffer.append("949229502,950580474(c3e4)");
        buffer.append("1947102612,1976680076(e4g3)");
        buffer.append("1974516120,1952957508(g1f3p50/h2h4p50)");
        buffer.append("1801507634,1766793096(f1d3)");
        buffer.append("1706995409,1619784315(e1g1)");
        buffer.append("1859567029,1810034763(e1g1)");
        buffer.append("1981684482,1959089922(f1d3)");
        buffer.append("2104887398,2142000434(f1d3)");
        buffer.append("2108268635,2085570891(h4h5)");
        buffer.append("1555695108,1557163146(g1f3)");
        buffer.append("1974524280,1952719500(g1h3)");
        buffer.append("1683782657,1702660437(g1f3)");
        buffer.append("1743969947,1709054483(e4f6p60/e4g3p40)");
        buffer.append("2032317489,2029437407(e4f6p75/e4g3p25)");
        buffer.append("84744598,55117474(g1f3)");
        buffer.append("242494294,229621558(d2d4p85/d2d3p15)");
        buffer.append("242488710,170908102(b1c3p50/b1d2p50)");
        buffer.append("987234228,1066447744(g1e2p35/e4e5p65)");
        buffer.append("383990131,384597969(a2a3)");
        buffer.append("357421469,339208487(e2c3)");
        buffer.append("1259255039,1211112713(c1f4)");
        buffer.append("1198939898,1173909966(f2f3)");
        buffer.append("1234856209,1226686499(f1b5)");
        buffer.append("563124326,555966366(c3e4)");
        buffer.append("305014136,395860736(a2a3)");
        buffer.append("293653910,356765174(b2c3)");
        buffer.append("1374310785,1457669747(d1g4p50/g1f3p50)");
        buffer.append("1414206681,1380255087(g1f3p60/d1g4p40)");
        buffer.append("835675797,885594939(d1g4)");
        buffer.append("651137579,634259881(g4g7)");
        buffer.append("25034541,37515573(g7h7)");
        buffer.append("242682450,137356322(c1g5)");
        buffer.append("585674581,652704967(e4e5)");
        buffer.append("55190833,119727173(h2h4)");
        buffer.append("35494259,116506291(g1f3)");
        buffer.append("61531139,119596031(g5e7)");
        buffer.append("229695986,154185846(e4e5)");
        buffer.append("766567375,689099331(g5d2)");
        buffer.append("262281602,239708054(c3e4)");
        buffer.append("952436676,954836064(c3e4)");
        buffer.append("1678601339,1698535887(g1f3)");
        buffer.append("1707648919,1678628307(g1f3)");
        buffer.append("1653284618,1625246294(g1f3)");
        buffer.append("2037621835,2025312581(e4f6)");
        buffer.append("435774830,453677136(g1f3)");
        buffer.append("351122376,331723070(e4d5)");
        buffer.append("1691024293,1676472025(g1f3p50/f1b5p50)");
        buffer.append("1694695389,1638718037(f1b5)");
        buffer.append("1408705838,1424192758(d4c5p80/e1g1p20)");
        buffer.append("1734629695,1666088351(f1e2p65/f1b5p35)");
        buffer.append("1384729209,1429302189(g1f3)");
        buffer.append("1280634695,1265223921(d1e2)");
        buffer.append("1979224838,1951318106(g1f3)");
        buffer.append("1178109981,1150758659(f1c4)");
        buffer.append("389834842,284576696(e4e5)");
        buffer.append("916382270,825479994(f1d3p70/g1f3p30)");
        buffer.append("172138602,226231090(g1f3)");
        buffer.append("562980300,540019706(d2e4)");
        buffer.append("214225691,144625835(g1f3)");
        buffer.append("245011884,231627236(g1f3)");
        buffer.append("108154144,97890760(g1f3)");
        buffer.append("107789543,38025151(b1d2)");
        buffer.append("522502459,412984769(g1f3)");
        buffer.append("526104627,453823489(g2g3)");
        buffer.append("395416390,320287856(b2b3)");
        buffer.append("708341303,687437509(d3e4)");
        buffer.append("485825193,464412487(g1f3)");
        buffer.append("109198541,94746525(g2g3)");
        buffer.append("235158273,170766173(d2d4)");
        buffer.append("221994601,159363849(b1c3)");
        buffer.append("101925379,5799159(c1e3)");
        buffer.append("100745891,5741639(g1f3)");
        buffer.append("105927385,1477853(g1f3)");
        buffer.append("241810023,135165147(g1f3p50/d4e5p50)");
        buffer.append("272995929,351665027(f1c4)");
        buffer.append("101735895,39338259(b1c3)");
        buffer.append("85735474,113687814(e4e5)");
        buffer.append("862740482,926045892(d2d4)");
        buffer.append("994772569,948656331(g1f3p70/c2c4p30)");
        buffer.append("235051417,242684699(f1e2)");
        buffer.append("530793074,524638590(e1g1)");
        buffer.append("380499956,382663812(e1g1p50/c2c4p50)");
        buffer.append("535974408,520374756(c2c4)");
        buffer.append("578925063,640926943(f2f4p60/e5d6p40)");
        buffer.append("842376072,914550106(c2c4)");
        buffer.append("125476560,69475020(d2d4)");
        buffer.append("1757064595,1804161151(d7d5)");
        buffer.append("125476864,61111356(e4e5p50/e4d5p50)");
        buffer.append("102982538,34916258(e4d5)");
        buffer.append("1212019357,1301279801(d2d4)");
        buffer.append("2112203439,2021863675(f1e2p70/f2f3p30)");
        buffer.append("1913367198,2009653300(c2c4p70/g1f3p30)");
        buffer.append("1731609412,1704965830(b1c3)");
        buffer.append("1819248972,1817524288(d2d4)");
        buffer.append("1906819502,1896674744(d2d4)");
        buffer.append("1922606278,1918822892(g1f3)");
        buffer.append("2040637400,2037840710(g1f3p50/f1c4p50)");
        buffer.append("2098043363,2109148719(f1e2)");
        buffer.append("238500748,232869660(d2d4)");
        buffer.append("358030600,360337622(b1c3)");
        buffer.append("103898618,94061026(g1f3)");
        buffer.append("235391189,233750513(d2d4)");
        buffer.append("105955033,97886613(g1f3)");
        buffer.append("1744966091,1788515079(g8f6p70/d7d5p30)");
        buffer.append("83707872,107333088(c2c4p60/g1f3p25/c1f4p15)");
        buffer.append("1800662237,1772652265(e7e6)");
        buffer.append("214215058,238998078(b1c3p50/g1f3p50)");
        buffer.append("1614340205,1623308605(d7d5)");
        buffer.append("946291616,998357112(g1f3)");
        buffer.append("1463203601,1474067929(b7b6)");
        buffer.append("819073501,806037961(c1g5)");
        buffer.append("1800034736,1783921880(c8b7)");
        buffer.append("497915812,481531614(e2e3)");
        buffer.append("2053866105,2069152367(h7h6)");
        buffer.append("941111976,940626360(e2e3)");
        buffer.append("1604408957,1550249161(e8g8p60/c7c5p20/b7b6p20)");
        buffer.append("1670733091,1650661279(b7b6)");
        buffer.append("74578927,95699855(b1c3p70/e2e3p30)");
        buffer.append("1754116624,1800087692(c8b7)");
        buffer.append("510295044,497861258(e2e3)");
        buffer.append("2041342425,2051774011(f8e7p60/d7d5p40)");
        buffer.append("246121651,249322447(f1d3)");
        buffer.append("376202314,308722296(c4d5)");
        buffer.append("854383439,929060505(e6d5)");
        buffer.append("1173501033,1207146395(h7h6)");
        buffer.append("1684271704,1713416620(f8e7)");
        buffer.append("1672998450,1649612606(c8b7)");
        buffer.append("357572646,347405624(f1d3)");
        buffer.append("2082019466,2061911068(f8e7p50/d7d5p50)");
        buffer.append("186578400,242321896(b1c3)");
        buffer.append("332993817,315320415(b1c3)");
        buffer.append("2133155046,2083783516(d5c4p50/b8d7p50)");
        buffer.append("615249739,536929409(d3c4)");
        buffer.append("245678845,222371121(e1g1)");
        buffer.append("1668734564,1638008452(c8b7p60/c8a6p40)");
        buffer.append("1671818146,1649627278(c8b7)");
        buffer.append("2042522697,2051789195(d7d5p60/f8e7p40)");
        buffer.append("855563999,929042729(e6d5p60/f6d5p40)");
        buffer.append("1609151362,1609242270(c8b7)");
        buffer.append("1003159278,958600922(c1d2)");
        buffer.append("1807977497,1781045045(f8b4p60/d7d5p40)");
        buffer.append("1795341391,1775863439(b7b6p60/c7c5p25/d7d5p15)");
        buffer.append("1465704959,1415677743(c7c5p70/f8b4p30)");
        buffer.append("210221384,242229780(b1c3)");
        buffer.append("349955440,398007406(g1f3)");
        buffer.append("476923097,468753779(e2e4)");
        buffer.append("340401234,332002700(c4d5)");
        buffer.append("1698482199,1663387603(e2e4)");
        buffer.append("1463332709,1472627647(b2c3)");
        buffer.append("78146152,87331746(e2e4)");
        buffer.append("263978276,144860500(c4d5)");
        buffer.append("2127374689,2018432779(e2e4)");
        buffer.append("1288261139,1286411111(b2c3)");
        buffer.append("209634503,205991117(g1f3p50/f1c4p50)");
        buffer.append("401628345,347985365(g1f3p40/f1c4p40/f1b5p20)");
        buffer.append("83706156,103164472(d4e5)");
        buffer.append("1778147738,1827638172(g1f3)");
        buffer.append("1801320841,1850504095(g1f3)");
        buffer.append("75325796,107227784(d4d5)");
        buffer.append("744900709,774726257(c4b5)");
        buffer.append("1827529321,1816131861(b5a6)");
        buffer.append("604771090,563554962(b1c3)");
        buffer.append("612107077,638925561(b1c3)");
        buffer.append("608113567,643549907(b1c3)");
        buffer.append("1806480209,1782054977(e7e6)");
        buffer.append("205256222,229528726(c2c4)");
        buffer.append("1811801027,1783169063(b7b6)");
        buffer.append("202982671,228480055(c2c4p50/f1d3p50)");
        buffer.append("1699773859,1674374419(c8b7)");
        buffer.append("1711315008,1661846412(f8e7)");
        buffer.append("1470348915,1475412359(d7d5)");
        buffer.append("1799148437,1773670813(b7b6p50/c7c5p50)");
        buffer.append("2018481086,2053689996(c8b7)");
        buffer.append("1887811787,1920150269(d7d5p50/b8c6p50)");
        buffer.append("209249988,232826044(c2c4)");
        buffer.append("393631806,354136780(b1c3)");
        buffer.append("206300745,170673405(c2c4p60/c1g5p40)");
        buffer.append("1685781454,1733492672(e7e6)");
        buffer.append("65912449,12888855(e2e3)");
        buffer.append("61779547,9067325(g1f3)");
        buffer.append("1662636646,1644007614(d7d5)");
        buffer.append("1660457828,1725861544(d5e4)");
        buffer.append("1414103334,1410921230(e4f3)");
        buffer.append("192596631,201786255(d8d4)");
        buffer.append("561036474,550975454(d4e5p50/d4d8p50)");
        buffer.append("28441098,28369562(c7c6)");
        buffer.append("228912978,242575174(c8g4)");
        buffer.append("811213245,855878721(g4h5p60/g4f3p40)");
        buffer.append("1664832061,1635946833(e7e6)");
        buffer.append("1843736542,1749449890(d7d5p30/c7c5p30/b7b6p40)");
        buffer.append("1703724461,1612809021(c8b7)");
        buffer.append("325782457,382101819(g1f3)");
        buffer.append("2084241160,2057022618(c7c5p80/f8e7p20)");
        buffer.append("1744899615,1754967779(d7d5)");
        buffer.append("1600458637,1547342065(d7d5)");
        buffer.append("130161752,45596484(g1f3p80/c1f4p20)");
        buffer.append("1754523881,1860860645(g8f6)");
        buffer.append("74235586,34941954(c2c4p50/c1f4p50)");
        buffer.append("1807881727,1842900747(e7e6p70/d5c4p30)");
        buffer.append("810335826,837585110(e2e3)");
        buffer.append("1468705679,1443617895(e7e6)");
        buffer.append("807268032,832407728(f1c4)");
        buffer.append("180435962,175024460(c7c5)");
        buffer.append("1439644629,1408735883(c8d7)");
        buffer.append("1693123308,1663178274(c8f5)");
        buffer.append("87592290,49954710(e2e3)");
        buffer.append("1660852415,1696426791(e7e6)");
        buffer.append("197496661,216971843(e2e3)");
        buffer.append("1812175496,1795813106(b8c6)");
        buffer.append("58476451,78922485(e2e3)");
        buffer.append("53303257,83186287(e2e3)");
        buffer.append("1056123253,968067247(f1e2)");
        buffer.append("87608714,46804842(f1d3)");
        buffer.append("54482809,83538655(e2e3)");
        buffer.append("1609889455,1481275667(e7e6p60/f6e4p40)");
        buffer.append("1463946834,1350658448(c8f5)");
        buffer.append("1441044119,1378083261(c8f5)");
        buffer.append("129852752,19322500(d4c5)");
        buffer.append("612376162,621899740(e7e6)");
        buffer.append("1125604141,1116158731(c2c4)");
        buffer.append("1243213483,1259118321(c2c4)");
        buffer.append("257277404,155008680(c2c4p80/c1f4p20)");
        buffer.append("201605322,168766278(b1c3p60/e2e3p40)");
        buffer.append("206901336,176040736(b1c3p60/f1d3p40)");
        buffer.append("251964838,159133234(c1f4)");
        buffer.append("1732616310,1669367140(g8f6p50/c8f5p30/c7c5p20)");
        buffer.append("196802141,260035459(g1f3p60/e2e3p40)");
        buffer.append("199993039,252629989(g1f3)");
        buffer.append("110505976,39365840(g1f3)");
        buffer.append("141241807,206317829(e2e3p70/d4c5p30)");
        buffer.append("1873623058,1806400948(b8c6)");
        buffer.append("20236507,95849625(g1f3)");
        buffer.append("727078653,679186525(b8c6)");
        buffer.append("1171236404,1181114736(g1f3)");
        buffer.append("1029556999,958466837(h2h3)");
        buffer.append("1751955301,1836776525(e7e6)");
        buffer.append("268169770,183281818(b1c3p50/g1f3p50)");
        buffer.append("1661451221,1679016857(g8f6)");
        buffer.append("267972094,149722494(c1g5p60/g1f3p40)");
        buffer.append("1415619987,1387511919(f8e7)");
        buffer.append("593971449,639896987(e2e3)");
        buffer.append("1151425828,1103321386(b8d7)");
        buffer.append("891339583,817252167(g1f3)");
        buffer.append("1278655560,1249495098(b8d7)");
        buffer.append("1035412051,990697047(e2e3)");
        buffer.append("1517369230,1558938342(e8g8)");
        buffer.append("626215975,574343307(a1c1)");
        buffer.append("1636331422,1726158620(c7c6)");
        buffer.append("105790123,20206417(f1d3)");
        buffer.append("1862730247,1869015669(h7h6p50/d5c4p50)");
        buffer.append("147871567,142658721(g5h4)");
        buffer.append("1318503478,1320539202(d5c4)");
        buffer.append("353922971,310457247(d3c4)");
        buffer.append("963804658,954160312(f6d5p50/b7b5p50)");
        buffer.append("1221948087,1324350363(h4g3p60/h4e7p40)");
        buffer.append("1745511117,1853083977(d8e7)");
        buffer.append("1459581853,1467046119(c4d3)");
        buffer.append("566890841,667403617(c8b7p50/a7a6p50)");
        buffer.append("881437098,861015464(d3c4)");
        buffer.append("417577923,420244111(f6d5)");
        buffer.append("1766110342,1866253740(g5e7)");
        buffer.append("1881327738,1986660450(d8e7)");
        buffer.append("1382485101,1386059271(h7h6)");
        buffer.append("1945553500,1934534704(c7c6)");
        buffer.append("1276802187,1281978799(d5c4)");
        buffer.append("1006554447,973336917(h7h6)");
        buffer.append("443485054,466669410(b7b6)");
        buffer.append("30667554,121447530(f6d5p60/e6d5p40)");
        buffer.append("1411749986,1389853396(g5e7)");
        buffer.append("1296295070,1266792218(d8e7)");
        buffer.append("856999905,883524183(e2e3)");
        buffer.append("1621694799,1689342175(f8e7)");
        buffer.append("397341733,270966059(c1g5)");
        buffer.append("1885921784,2009188762(e8g8)");
        buffer.append("1999194123,1896982283(e8g8)");
        buffer.append("1890177454,1949358112(e8g8)");
        buffer.append("124734586,57021586(c1g5p50/e2e3p50)");
        buffer.append("125415354,84780638(e2e4p60/a2a4p40)");
        buffer.append("287885244,368336462(f1d3)");
        buffer.append("374236406,371801488(e1g1)");
        buffer.append("1748957219,1863041487(b8d7p65/b7b6p20/c7c5p15)");
        buffer.append("729305851,770341279(e6d5)");
        buffer.append("572954055,620238357(f8e7)");
        buffer.append("854027632,931696464(e8g8)");
        buffer.append("613166709,654998553(h7h6)");
        buffer.append("85846084,114901550(c7c6)");
        buffer.append("368049467,296245487(f8e8)");
        buffer.append("1516387450,1516721232(e7f6)");
        buffer.append("980454428,1009917504(e8g8)");
        buffer.append("1621755547,1722903867(g8f6)");
        buffer.append("206917808,172899292(b1c3)");
        buffer.append("1473059037,1343319757(f8e7)");
        buffer.append("550172087,612803385(e2e3)");
        buffer.append("1192026218,1130493832(b8d7)");
        buffer.append("1804813677,1839820653(f8e7)");
        buffer.append("1800566075,1851293399(f8e7)");
        buffer.append("685109173,793302845(e6d5)");
        buffer.append("1748887543,1829501995(g8f6p90/c7c5p10)");
        buffer.append("870456520,827202448(g1f3)");
        buffer.append("1776505033,1840876817(d5e4)");
        buffer.append("1599226507,1602220215(g8f6)");
        buffer.append("1799247271,1816712263(g8f6)");
        buffer.append("1776307997,1874440437(d5e4)");
        buffer.append("1920284591,1955691485(g8f6)");
        buffer.append("1549423669,1491659349(g8f6)");
        buffer.append("261444740,218941392(c2c4)");
        buffer.append("68107500,95076096(c2c4p70/g1f3p30)");
        buffer.append("123650554,110668526(g1f3)");
        buffer.append("266035422,220056498(b1c3)");
        buffer.append("204919454,233941214(g1f3)");
        buffer.append("128032374,84421702(c2c4)");
        buffer.append("214535442,241249910(c2c4)");
        buffer.append("266683603,177133499(e2e4)");
        buffer.append("265700446,222443514(c2c4)");
        // Duplicates an earlier record with the same key pair, so lookups stop at that earlier one
        // and never read this line.
        buffer.append("210221384,242229780(b1c3)");
        buffer.append("349764260,364454282(b1c3)");
        buffer.append("1754519097,1768561685(d7d5)");
        // Listed order puts the 30 first: d5d4 takes draws 0 to 29, and e7e6 takes 30 to 99.
        buffer.append("1761439895,1854567263(d5d4p30/e7e6p70)");
        buffer.append("1219326590,1325007870(c7c5)");
        buffer.append("1215054376,1292571204(b8c6p50/c7c5p50)");
        buffer.append("1616182817,1699837277(g8f6p40/c7c5p60)");
        buffer.append("2017218285,2108273851(c7c5p60/c8f5p40)");
        buffer.append("2079167871,2124041789(b8c6p40/g8f6p40/c8f5p20)");
        buffer.append("2058639093,2133521827(g8f6)");
        buffer.append("1809901066,1863552054(e7e5p60/g8f6p40)");
        buffer.append("1770406120,1844521980(b8c6)");
        buffer.append("2027089943,2110280297(b8c6)");
        buffer.append("1892309366,1973664784(b8c6)") ;
		buffer.append("2025613417,2108185555(b8c6p80/e7e6p20)");
		buffer.append("1624561829,1699781173(e7e6p60/g8f6p40)");
		buffer.append("1622819035,1697682319(c5d4)");
		buffer.append("1615151624,1698802340(g8f6)");
		buffer.append("1799252855,1808315063(d7d5)");
		buffer.append("1751943605,1794808509(e7e5)");
		buffer.append("1799253435,1804295535(g8f6)");
		buffer.append("1623596571,1667387011(c7c6)");
		buffer.append("1939320265,1890753999(d7d5)");
		buffer.append("1757444205,1796751485(e5d4)");
		buffer.append("1750187935,1760087919(e5e4)");
		buffer.append("1754320673,1797901865(b8c6)");
		buffer.append("1628314211,1629649423(d7d5)");
		buffer.append("709798133,738835117(f6d5)");
		buffer.append("187639122,233075474(d5c3p70/d5b6p30)");
		buffer.append("1640966709,1658022837(f8b4)");
		buffer.append("1319422386,1228223612(e8g8)");
		buffer.append("2003820630,1903109226(e5e4)");
		buffer.append("1744967431,1792638175(e5d4)");
		buffer.append("1623523791,1633842023(d7d6p50/g8f6p50)");
		buffer.append("1941287472,1970381018(f7f5)");
		buffer.append("2024648963,2040181377(d7d5)");
		buffer.append("871170965,884044323(f6d5)");
		buffer.append("155884644,218556732(b8c6)");
		buffer.append("182919466,262424478(d5b6p40/c8e6p40/d5c3p20)");
		buffer.append("1776511189,1786381369(g8f6)");
		buffer.append("1610887577,1653826269(b8c6)");
		buffer.append("1612067849,1653810541(g8f6)");
		buffer.append("1750036023,1787261499(b7b6)");
		buffer.append("1627012170,1628300170(c8b7)");
		buffer.append("2044576029,2017936191(e7e6)");
		buffer.append("1910237059,1879924029(e7e6)");
		buffer.append("1617689528,1660775576(c8b7)");
		buffer.append("1624554282,1630618438(b7b6)");
		buffer.append("1879448910,1886291932(c8b7)");
		buffer.append("1629996679,1634613611(e7e6)");
		buffer.append("1763827737,1763977065(e7e6)");
		buffer.append("1768992907,1767188239(g8f6)");
		buffer.append("1623525123,1629592767(d7d5)");
		buffer.append("2073226359,2097883133(g8f6p70/c7c5p30)");
		buffer.append("1612067525,1657850549(e7e5p50/d7d5p50)");
		buffer.append("1613006614,1658887362(e7e5p50/d7d5p50)");
		buffer.append("1758396767,1763286371(e7e5p70/g8f6p30)");
		buffer.append("1884793862,1881121080(f8b4)");
		buffer.append("1622523107,1634738867(d7d5p60/g8f6p40)");
		buffer.append("1929795548,1936612110(e7e6)");
		buffer.append("1745645059,1794732655(d7d5)");
        // Assigned only once every append has finished, so a throw during building leaves the
        // empty string set above.
        data = buffer.toString();
    }

    /**
     * Looks up the key pair (keyB, keyC) in the book and leaves the chosen move in
     * bestMove. The search is a straight scan from the start of the data, and the first record
     * whose two numbers both match is used, so if a key appears twice only the earlier record is
     * ever read. If nothing matches, or the data is empty, bestMove stays at 0,0.
     */
    public void pickReply(int keyB, int keyC) {
        // hash1 and hash2 hold the two numbers of the record currently under the scan. They are
        // compared with keyB and keyC in that order, so swapping the keys will not find the same
        // record.
        int hash1;
        int hash2;

        // Cleared first so that a miss, or an empty book, never returns the result of an earlier
        // call.
        bestMove[0] = 0;
        bestMove[1] = 0;

        // The length is read once per call, since data only changes in loadBook.
        int size = data.length();
        int i = 0;

        // Each pass starts with i on the first digit of a record. After the last record, i equals
        // size, so the loop ends with no match. The margin of 3 also stops the loop when fewer
        // than four characters remain.
        while (i < size - 3) {
            // parseNumber is given the position but does not move i, so the loop below steps past
            // the digits up to the comma.
            hash1 = NotationParser.parseNumber(data, i);
            // Relies on every record having a comma after its first number. Without one, charAt
            // would run past the end of data and throw.
            while (data.charAt(i) != ',') {
                i++;
            }
            // Steps over the comma so that i sits on the first digit of the second number.
            i++;
            // i still points at the start of this number afterward. The matching branch and the
            // skip branch each scan forward from here to their own marker.
            hash2 = NotationParser.parseNumber(data, i);
            // Both numbers must match, in this order: the first against keyB and the second
            // against keyC.
            if ((hash1 == keyB) && (hash2 == keyC)) {
                // Skips the rest of the second number up to the opening parenthesis of the move
                // list.
                while (data.charAt(i) != '(') {
                    i++;
                }
                // i now sits on the first character of the first move. Every later offset in this
                // branch is measured from here.
                i++;
                // Only a bare move has ')' four characters in. A weighted entry has 'p' there, so
                // this check picks the no-draw path without looking at any weight.
                if (data.charAt(i + 4) == ')') {
                    // The square at i and the one at i+2 give the from and to halves of the
                    // four-character move, such as "e7" and "e5" in "e7e5".
                    bestMove[0] = NotationParser.parseSquare(data, i);
                    bestMove[1] = NotationParser.parseSquare(data, i + 2);
                    if (verbose) {
                        if (!uciMode) {
                            // Non-UCI prefix, followed by the move and "100%" on the same line.
                            System.out.print("0 0 0 0 ");
                        } else {
                            // In UCI mode the hit line is sent as an info string, so it is printed
                            // as a message rather than taken as a command result.
                            System.out.print("info string ");
                        }
                        // Prints the four move characters read directly from the book text, not a
                        // value rebuilt from bestMove.
                        System.out.println(" " + data.substring(i, i + 4) + " 100%");
                    }
                    // Returns at once, because a bare move needs neither the weight tables nor a
                    // random draw.
                    return;
                }

                // Counts the alternatives collected so far, which is also the next free slot in
                // moves and weights. It starts at 0 for each matching record because the tables
                // keep values from earlier calls.
                int noMoves = 0;
                // The prefix is printed once, before the loop adds each alternative and its
                // percentage to the same line.
                if (verbose) {
                    if (!uciMode) {
                        System.out.print("0 0 0 0 ");
                    } else {
                        System.out.print("info string  ");
                    }
                }
                // Ends only through one of the returns below, which are reached when an
                // alternative is followed by something other than '/'. The text must therefore
                // close each list with ')' or another non-'/' character.
                for (;;) {
                    // At the top of each pass, i is on the first character of the current
                    // alternative, as set by the step of 8 at the bottom of the loop.
                    moves[noMoves][0] = NotationParser.parseSquare(data, i);
                    moves[noMoves][1] = NotationParser.parseSquare(data, i + 2);
                    // Looks at the character two places after 'p'. If it is not a digit, the
                    // weight has a single digit, as in "p5/", and that character is already the
                    // separator.
                    if (NotationParser.digitValue(data.charAt(i + 6)) == -1) {
                        // single-digit weight: step back so the next offsets line up
                        weights[noMoves] = NotationParser.digitValue(data.charAt(i + 5));
                        if (verbose) {
                            System.out.print(data.substring(i, i + 4) + " " + weights[noMoves] + "%");
                        }
                        // With a single digit, the separator sits at i+6 instead of i+7. Lowering
                        // i by one makes the i+7 check and the step of 8 land correctly again. For
                        // example, in "a2a3p5/b1c3p95)" the '/' ends up at the adjusted i+7, and
                        // i+8 then lands on 'b'.
                        i--;
                    } else {
                        // Two-digit weight: the tens digit times 10 plus the units digit, so "p65"
                        // gives 6*10+5 = 65.
                        weights[noMoves] = NotationParser.digitValue(data.charAt(i + 5)) * 10 + NotationParser.digitValue(data.charAt(i + 6));
                        if (verbose) {
                            System.out.print(data.substring(i, i + 4) + " " + weights[noMoves] + "%");
                        }
                    }
                    // Counted before the separator check, so the draw below includes the
                    // alternative just read.
                    noMoves++;
                    // The character after the weight decides what happens next. '/' means another
                    // alternative follows, and anything else, normally ')', ends the list and
                    // starts the draw.
                    if (data.charAt(i + 7) != '/') {
                        if (verbose) {
                            // Ends the printed hit line before the draw, so the line shows every
                            // alternative whichever one is chosen.
                            System.out.println();
                        }
                        // Math.random gives a value in [0, 1), so after scaling and truncation r
                        // is a whole number from 0 to 99. That is 100 equally likely values, one
                        // for each percentage point.
                        int r = (int) (Math.random() * 100.0);
                        int total = 0;
                        // Walks the alternatives in listed order with a running total, so
                        // alternative j wins exactly when r is at least the sum of the earlier
                        // weights and below that sum plus its own weight. With 50/30/20, r = 55
                        // passes 50, falls below 80, and picks the second.
                        for (int j = 0; j < noMoves; j++) {
                            total += weights[j];
                            if (r < total) {
                                // Copies the winner out of the scratch table, because the next
                                // call overwrites the table.
                                bestMove[0] = moves[j][0];
                                bestMove[1] = moves[j][1];
                                return;
                            }
                        }
                        // Reached only when r is not below the running total of all the weights,
                        // which the book's lists, each adding up to 100, never leave.
                        return;
                    } else if (verbose) {
                        // Prints a comma between alternatives on the hit line. It is printed only
                        // when another alternative follows, so no comma trails the last one.
                        System.out.print(",");
                    }
                    // Steps from one alternative to the next: 4 move characters, 'p', 2 weight
                    // digits and '/' make 8 characters. In "e2e4p70/d2d4p30)" this moves i from
                    // the 'e' at 0 to the 'd' at 8.
                    i += 8;
                }
            } else {
                // When the keys do not match, the move list is skipped unread. The scan only needs
                // the closing parenthesis, so list contents never affect records that do not
                // match.
                while (data.charAt(i) != ')') {
                    i++;
                }
                // Steps past ')' onto the first digit of the next record. Records are packed with
                // no separator, so nothing else needs to be skipped.
                i++;
            }
        }
    }
}
