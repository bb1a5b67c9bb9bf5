#!/usr/bin/env python3
"""Writes every data file of the café game from the readable tables below.

Run from anywhere:  python3 tools/make_data.py

Outputs (each written to a temporary file first, then renamed into place):
  src/main/resources/data0.bin   packed data file read by PackedDataReader / BattleScene.loadStep
  src/main/resources/mid.bin     packed file of 7 silent MIDI sequences (ResourceLoader.loadSequences)
  src/main/resources/menu_l.png  sheet of 19-px soft-key buttons (BattleScene.buttonFocused)
  src/main/resources/qin.png     sheet of 24x12 stat-bar labels (BattleScene.buttonNormal)
  src/main/java/unnamed/CafeTextTable.java   the text table (CafeTextTable.texts)

Packed file format (PackedDataReader): big-endian short entry count N, N big-endian int start
offsets (relative to the first data byte, the first is 0), one big-endian int end offset, then the
entry bytes.

data0.bin entries:
  0          empty (never read)
  1          coords    541 little-endian shorts   (BattleScene.loadShorts)
  2          scriptData 4893 little-endian shorts   (scripts run by BattleScene.runScript)
  3          cardTable 805 little-endian shorts   (115 rows x 7)
  4          cellData 1088 little-endian shorts   (136 rows x 8)
  5..26      empty (never read)
  27..111    PNG images 0..84
  112..124   AnimationData 0..12
  125..140   FrameSet 0..15
  141        floor map: byte cols, byte rows, then rows x cols bytes of cell kinds

AnimationData layout (all big-endian signed shorts):
  frameCount, then per frame: partCount, then per part:
  type dx dy srcX srcY width height imageIndex
FrameSet layout (all big-endian signed shorts):
  sequenceCount, then per sequence: stepCount, then per step: frame duration
  (frame -1 end, -2 hold, -3 loop to step 0, -4 jump to step `duration`)

Only the standard library is used; PNGs are written with zlib and struct.
"""
import os
import struct
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES_DIR = os.path.join(ROOT, "src", "main", "resources")
JAVA_DIR = os.path.join(ROOT, "src", "main", "java", "unnamed")


# ------------------------------------------------------------------------------------------------
# Writing helpers
# ------------------------------------------------------------------------------------------------

def write_atomic(path, data):
    """Writes data to path through a temporary file and a rename, so readers never see half."""
    tmp = path + ".tmp"
    with open(tmp, "wb") as f:
        f.write(data)
    os.replace(tmp, path)


def png(width, height, rgb):
    """A plain one-colour RGB PNG of width x height."""
    r, g, b = (rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff
    row = b"\x00" + bytes((r, g, b)) * width          # filter byte 0, then the pixels
    raw = row * height

    def chunk(kind, body):
        return (struct.pack(">I", len(body)) + kind + body
                + struct.pack(">I", zlib.crc32(kind + body) & 0xffffffff))

    header = struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)   # 8-bit RGB
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header)
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def pack(entries):
    """The packed file format read by PackedDataReader."""
    offsets = []
    pos = 0
    for e in entries:
        offsets.append(pos)
        pos += len(e)
    head = struct.pack(">h", len(entries)) + b"".join(struct.pack(">i", o) for o in offsets)
    return head + struct.pack(">i", pos) + b"".join(entries)


def shorts_le(values, size):
    """size little-endian shorts: values, then zeros."""
    assert len(values) <= size, (len(values), size)
    values = list(values) + [0] * (size - len(values))
    for v in values:
        assert -32768 <= v <= 32767, v
    return struct.pack("<%dh" % size, *values)


def shorts_be(values):
    return struct.pack(">%dh" % len(values), *values)


def silent_midi():
    """Format 0, one track: a tempo event (120 bpm), a one-beat rest, end of track."""
    track = (b"\x00\xff\x51\x03\x07\xa1\x20"     # delta 0, set tempo 500000 us per beat
             + b"\x60\xff\x2f\x00")              # delta 96 ticks (one beat of rest), end of track
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
            + b"MTrk" + struct.pack(">I", len(track)) + track)


# ------------------------------------------------------------------------------------------------
# Images 0..84 (packed entries 27..111): plain one-colour placeholders.
# Each is at least as large as every region the code cuts from it.
# ------------------------------------------------------------------------------------------------

IMAGES = {
    # index: (width, height, colour, what draws it)
    0:  (184, 88, 0xff8800, "contest banners, drawBanner cuts up to (112+72, 72+16)"),
    1:  (96, 64, 0x8b5a2b, "picture of the cafe, shown by script opcode 3"),
    2:  (96, 64, 0xd4a017, "picture of a trophy, shown by script opcode 3"),
    3:  (96, 64, 0x6a5acd, "picture of the city, shown by script opcode 3"),
    4:  (240, 240, 0xfff0d0, "title screen background"),
    5:  (176, 80, 0xc04040, "title logo, drawn at (32, 32)"),
    6:  (240, 240, 0x203050, "credits background"),
    7:  (24, 32, 0xe05070, "staff 0 sprite sheet (spriteKinds row 0)"),
    8:  (24, 32, 0x4070e0, "staff 1 sprite sheet"),
    9:  (24, 32, 0x40c0c0, "staff 2 sprite sheet"),
    10: (24, 32, 0x806040, "staff 3 sprite sheet"),
    11: (24, 32, 0xf0c020, "staff 4 sprite sheet"),
    12: (24, 32, 0x703070, "rival cafe 5 sprite (spriteKinds row 20)"),
    13: (24, 32, 0x307030, "rival cafe 8 sprite (row 23)"),
    14: (24, 32, 0x905020, "rival cafe 0 sprite (row 15)"),
    15: (24, 32, 0x506090, "rival cafe 1 sprite (row 16)"),
    16: (24, 32, 0x909050, "rival cafe 7 sprite (row 22)"),
    17: (24, 32, 0x905090, "rival cafe 3 sprite (row 18)"),
    18: (24, 32, 0x509050, "rival cafe 6 sprite (row 21)"),
    19: (24, 32, 0x905050, "rival cafe 4 sprite (row 19)"),
    20: (24, 32, 0x505090, "rival cafe 2 sprite (row 17)"),
    21: (20, 6, 0x404040, "shadow drawn under sprites with draw mode 2"),
    22: (16, 28, 0xc0c0c0, "empty team slot (row 14)"),
    23: (12, 12, 0xff4080, "show counter over a performing staff member (row 11)"),
    # 24..52: portraits. Slot s (0..4 staff, 5 the manager) has its base image at 24 + 5s,
    # drawn with its bottom right corner at (240, 240), and expression overlays 1..4 at
    # 24 + 5s + 1..4, drawn with their top left at coords[2s], coords[2s + 1].
    53: (240, 68, 0x8a5a3a, "window frame sheet: drawBorder/drawLargeBorder cut up to (240, 68)"),
    54: (72, 24, 0xa07850, "paper frame sheet: drawFrameTiles cuts three 24x24 cells"),
    55: (80, 58, 0x306090, "name tab: regions (0, 0, 80, 29) and (0, 29, 72, 29)"),
    56: (104, 56, 0xf0e0c0, "contest score panel"),
    57: (80, 24, 0x305080, "speaker name plate at (0, 148)"),
    58: (48, 48, 0xf5deb3, "background tile; also gives the tiling step of drawTiled"),
    59: (48, 48, 0xdeb887, "lower background tile of the team screen"),
    60: (80, 80, 0x90c090, "contest board tile (below the diagonal)"),
    61: (80, 80, 0xc0e0c0, "contest board tile (above the diagonal)"),
    62: (48, 48, 0xe8d0f0, "background tile of the final week script"),
    63: (80, 40, 0xb07040, "stage strip drawn across the team and contest screens"),
    64: (80, 80, 0xa8d0a8, "contest board tile (on the diagonal)"),
    65: (16, 16, 0x808080, "unused"),
    66: (12, 12, 0xff2020, "next-page mark"),
    67: (8, 14, 0xff0000, "cursor arrow, one 8x14 cell drawn with transforms"),
    68: (60, 24, 0xffa0c0, "five 12x12 level icons, lit row at y 0, unlit at y 12"),
    69: (36, 12, 0xffd040, "stat icons: full at x 0, half at 12, empty at 24"),
    70: (60, 12, 0x60a0ff, "item icons, 12x12 cell per category 0..4"),
    71: (12, 12, 0xffe060, "contest score counter (row 13)"),
    72: (120, 40, 0xa0c0e0, "contest panel decoration"),
    73: (240, 240, 0xf0e4d0, "cafe floor, drawn centred during the business day"),
    74: (16, 28, 0x8b4513, "chair / seated customer (row 5)"),
    75: (16, 16, 0x00a0ff, "customer order and bill icons (row 6)"),
    76: (12, 12, 0xffff00, "star rating (row 7)"),
    77: (20, 30, 0x228b22, "plant decoration, cell kinds 10/11 (row 10)"),
    78: (24, 20, 0xffffff, "table, cell kind 8 (row 8)"),
    79: (20, 30, 0x8080ff, "shelf decoration, cell kinds 12/13 (row 9)"),
    80: (48, 30, 0x404080, "clock frame at (170, 209)"),
    81: (16, 8, 0x00ff80, "applause gauge (row 12)"),
    82: (16, 16, 0x808080, "unused"),
    83: (80, 48, 0xff6000, "'start' strip at y 0 and 'closing' strip at y 24"),
    84: (64, 32, 0xffd0a0, "corner quarter of the start/closing frame"),
}

PORTRAIT_COLOURS = [0xf0a0b0, 0xa0b0f0, 0xa0e0e0, 0xc0a080, 0xf0e080, 0xd0d0d0]
OVERLAY_COLOURS = [0xff4060, 0x4060ff, 0xffa000, 0xff80ff]   # 1 smile, 2 sad, 3 surprised, 4 blush
for _slot in range(6):
    _base = 24 + 5 * _slot
    IMAGES[_base] = (80, 140, PORTRAIT_COLOURS[_slot], "portrait of slot %d" % _slot)
    for _k in range(1, 5):
        if _base + _k not in IMAGES:           # 53 is the frame sheet, not an overlay
            IMAGES[_base + _k] = (32, 12, OVERLAY_COLOURS[_k - 1],
                                  "slot %d expression %d" % (_slot, _k))
assert sorted(IMAGES) == list(range(85))


# ------------------------------------------------------------------------------------------------
# AnimationData 0..12 (entries 112..124): frames made of parts cut from the sprite's image.
# Every part uses imageIndex 0, the image spriteKinds names (its overlay column is -1).
# A part is (type, dx, dy, srcX, srcY, width, height, imageIndex).
# ------------------------------------------------------------------------------------------------

def part(w, h, dx=0, dy=0, sx=0, sy=0, transform=0):
    return (transform, dx, dy, sx, sy, w, h, 0)


ANIMATION_DATA = [
    # 0: chair (image 74): 0 empty chair, 1 chair with a seated customer
    [[part(16, 10)], [part(16, 28)]],
    # 1: customer icons (image 75): 0 order bubble, 1 small bill bubble
    [[part(16, 16, dy=-30)], [part(10, 10, dy=-30)]],
    # 2: stars (image 76): 0 small, 1 medium, 2 large
    [[part(6, 6)], [part(9, 9)], [part(12, 12)]],
    # 3: show counter (image 23)
    [[part(12, 12, dy=-30)]],
    # 4: staff (images 7..11): 0 standing, 1 walking (bobbing), 2 working, 3 posing
    [[part(16, 28)], [part(16, 28, dy=-2)], [part(20, 24)], [part(24, 32)]],
    # 5 and 6: rival cafe owners (images 12..20): 0 standing, 1 cheering
    [[part(20, 30)], [part(24, 32, dy=-2)]],
    [[part(20, 30)], [part(24, 32, dy=-2)]],
    # 7: plant (image 77): 0 tall, 1 short
    [[part(20, 30)], [part(20, 20)]],
    # 8: table (image 78): 0 empty, 1..4 with dishes (1/3 one side, 2/4 the other)
    [[part(24, 12)], [part(24, 16)], [part(24, 20)], [part(20, 16)], [part(20, 20)]],
    # 9: shelf (image 79): 0 tall, 1 short
    [[part(20, 30)], [part(20, 20)]],
    # 10: applause gauge (image 81): frames 0..7 fill 2..16 px
    [[part(2 * (k + 1), 8)] for k in range(8)],
    # 11: contest score counter (image 71): 0 unlit, 1 lit
    [[part(8, 8)], [part(12, 12)]],
    # 12: empty team slot (image 22)
    [[part(16, 28)]],
]

END, HOLD, LOOP, JUMP = -1, -2, -3, -4


def still(frame):
    """Shows one frame forever."""
    return [(frame, 100), (LOOP, 0)]


def cycle(*frames, ticks=3):
    """Shows the frames in turn, ticks each, forever."""
    return [(f, ticks) for f in frames] + [(LOOP, 0)]


def once(frame, ticks=4):
    """Shows the frame and holds it."""
    return [(frame, ticks), (HOLD, 0)]


STAFF_SET = ([still(0)] * 4                  # 0..3 standing, facing up / left / down / right
             + [cycle(1, 0, ticks=2)] * 4    # 4..7 walking
             + [cycle(2, 0)] * 4             # 8..11 working (taking orders, serving, showing)
             + [once(3)])                    # 12 posing

FRAME_SETS = [
    # 0: chairs: 0..3 empty facing up/left/down/right, 4 + 4*order + facing seated (4..23)
    [still(0)] * 4 + [still(1)] * 20,
    # 1: customer icons: 0 unused, 1..5 order of kind 0..4, 6..10 bill of kind 0..4 (blinking)
    [still(0)] + [still(0)] * 5 + [cycle(1, 0)] * 5,
    # 2: stars 0..2
    [still(0), still(1), still(2)],
    # 3: show counter
    [still(0)],
    # 4..8: the five staff members (sets 0..12, see STAFF_SET)
    STAFF_SET, STAFF_SET, STAFF_SET, STAFF_SET, STAFF_SET,
    # 9: rival cafe owners: 0 standing, 1 cheering
    [still(0), cycle(1, 0)],
    # 10: plants: 0 tall, 1 short
    [still(0), still(1)],
    # 11: tables: 0 empty, 1..4 with dishes
    [still(k) for k in range(5)],
    # 12: shelves: 0 tall, 1 short
    [still(0), still(1)],
    # 13: applause gauge 0..7
    [still(k) for k in range(8)],
    # 14: contest counters: 0..3 unlit, 4 lit
    [still(0)] * 4 + [cycle(1)],
    # 15: empty team slot
    [still(0)],
]


def animation_data_bytes(frames):
    values = [len(frames)]
    for parts in frames:
        assert parts, "a frame needs at least one part"
        values.append(len(parts))
        for p in parts:
            values.extend(p)
    return shorts_be(values)


def frame_set_bytes(sequences):
    values = [len(sequences)]
    for steps in sequences:
        assert steps[-1][0] < 0, "a sequence ends with a marker"
        values.append(len(steps))
        for frame, duration in steps:
            values.extend((frame, duration))
    return shorts_be(values)


# ------------------------------------------------------------------------------------------------
# Floor map (entry 141). Cell kinds:
#   0 wall  1 floor  3 kitchen  4..7 chair facing up/left/down/right (a table, kind 8, is the
#   next cell that way)  8 table  9 exit spot  10/11 plant  12/13 shelf  15 register
#   16 door  17 stage  19..22 idle spot (a staff member arriving there faces up/left/down/right)
# Screen position of cell (c, r): x = 40 + 20 (c - r), y = -10 + 10 (c + r); cells with
# c - r < -1 or > 9 would be off screen, so they are walls.
# Staff start at the kitchen's row, 2..4 cells right of it.
# Staff find their way greedily (BattleScene.updateActors), so the walkable floor is one open
# area without islands: tables and chairs stand in the wall band, and each chair's approach
# tile (the floor cell left of it) is open floor.
# ------------------------------------------------------------------------------------------------

FLOOR = [
    # c: 0   1   2   3   4   5   6   7   8   9  10  11
    [0,  0,  0,  8,  0,  8,  0,  8,  0,  8,  0,  0],   # r 0  tables against the top wall
    [0, 21,  1,  4,  1,  4,  1,  4,  1,  4,  1,  0],   # r 1  chairs facing up, floor between
    [0,  3,  1,  1,  1,  1,  1,  1,  1,  1, 15, 10],   # r 2  kitchen, register, plant
    [0,  0, 20,  1,  1,  1,  1,  1,  1,  1, 17,  0],   # r 3  stage
    [0,  0,  0,  1,  1,  1,  1,  1, 22,  1,  9, 13],   # r 4  exit, shelf
    [0,  0,  0,  0,  1,  6,  1,  6,  1, 19, 16,  0],   # r 5  chairs facing down, door
    [0,  0,  0,  0,  0,  8,  0,  8,  0,  0,  0,  0],   # r 6  tables against the bottom wall
]


def floor_bytes():
    rows, cols = len(FLOOR), len(FLOOR[0])
    assert rows <= 16 and cols <= 16
    out = bytes((cols, rows))
    for row in FLOOR:
        assert len(row) == cols
        out += bytes(row)
    return out


# ------------------------------------------------------------------------------------------------
# coords (entry 1): 541 shorts of layout spots, starting values and balance tables.
# Money is counted in 萬元 (10 000 yuan). Ranks run 9 (start) .. 0 (top); stats run 0..10.
# ------------------------------------------------------------------------------------------------

COORDS = [0] * 541


def put_coords(start, values):
    for i, v in enumerate(values):
        COORDS[start + i] = v


# 0..11: top left of the expression overlay on the portrait of slot 0..5 (x, y pairs).
put_coords(0, [184, 128] * 6)
# 37..41: expression shown on a staff portrait for favour level 0..4 (getFavourLevel);
# 0 none, 1 smile, 2 sad, 3 surprised, 4 blush.
put_coords(37, [2, 0, 0, 1, 4])
# 43..67: starting values of each staff member, five per member: cardStats[2..6]
# ([2] skill, [3] service, [4] charm, [5] favour (set to 50 afterwards), [6] unused).
put_coords(43, [4, 3, 2, 50, 0,
                2, 4, 3, 50, 0,
                3, 2, 4, 50, 0,
                3, 3, 3, 50, 0,
                5, 2, 2, 50, 0])
# 68..98: experience needed for level 0..30 (ascending; updateStaffLevels walks 0..29 and reads 30).
put_coords(68, [2 * j * j + 2 * j for j in range(31)])
# 103..112: rank-up message for reaching rank 0..9: step 0..3 of the top staff member's group
# (labels 224 + 12 * member + 3 * step), or -1 for none.
put_coords(103, [-1, 3, 2, 1, 0, 3, 2, 1, 0, -1])
# 113..121: money needed for rank 0..8 (descending; the first one met is the new rank).
put_coords(113, [4500, 3300, 2400, 1700, 1200, 800, 500, 300, 150])
# 122..131: contest prize at rank 0..9.
put_coords(122, [200, 160, 130, 110, 90, 70, 55, 40, 30, 20])
# 133..142: points a rival at rank 0..9 spreads over its three contest stats.
put_coords(133, [27, 25, 23, 21, 19, 17, 15, 13, 11, 9])
# 143..147: favour needed for favour level 0..4 (ascending).
put_coords(143, [0, 20, 40, 60, 80])
# 149..153: percentage of a member's pay and draw counted at favour level 0..4.
put_coords(149, [60, 80, 100, 115, 130])
# 154: number of base-popularity steps; 155..: roll (0..99) needed for each step (ascending);
# 166..: base popularity of each step.
COORDS[154] = 4
put_coords(155, [0, 30, 60, 85])
put_coords(166, [20, 30, 45, 60])
# 176..186: popularity a member with skill 0..10 draws.
put_coords(176, [10 + 4 * s for s in range(11)])
# 187..197: popularity carried into next week by a member with charm 0..10.
put_coords(187, [5 + 2 * s for s in range(11)])
# 198..208: income factor for the team's average service 0..10 (income = popularity *
# factor / 10000 + half a 萬元 per shop good owned).
put_coords(198, [1000 + 150 * s for s in range(11)])
# 210..242: for each ability block 0..10, the roll (0..99) needed for a poor (0), good (1) and
# great (2) week; a great week lets the member put on a show during the business day.
for _k in range(11):
    put_coords(210 + 3 * _k, [0, 60 - 4 * _k, 95 - 5 * _k])
# 243..248: roll needed for show 0..5 (ascending); 250..255: bonus money of show 0..5.
put_coords(243, [0, 30, 55, 75, 88, 96])
put_coords(250, [5, 8, 12, 16, 20, 30])
# 257..265: for a poor / good / great week, the roll needed for star 0, 1, 2 after serving.
put_coords(257, [0, 60, 90,
                 0, 40, 80,
                 0, 20, 60])
# 266..275: team screen, x then y of the five staff members to choose from.
put_coords(266, [24, 72, 120, 168, 216])
put_coords(271, [142] * 5)
# 276..278 x and 282..284 y: the three team places.
put_coords(276, [80, 120, 160])
put_coords(282, [96] * 3)
# 327..336: contest and staff visit, x then y of up to five staff members.
put_coords(327, [88, 118, 148, 178, 208])
put_coords(332, [150] * 5)
# 337..511: for week theme 0..34, how each member 0..4 suits it (-1, 0, +1).
for _t in range(35):
    for _m in range(5):
        COORDS[337 + 5 * _t + _m] = (_t * 2 + _m * 3 + _t // 5) % 3 - 1
# 512..518: weekly income percentage for the team's theme score 0..6 (3 members' -1..+1, plus 3).
put_coords(512, [70, 80, 90, 100, 110, 120, 135])
# 519..524: credits page 0..5, spriteKinds row of the sprite walking with the text (-1 none).
put_coords(519, [0, 1, 2, 3, 4, -1])
# 526..540: the closing picture: spriteKinds rows of five sprites, their x, their y.
put_coords(526, [0, 1, 2, 3, 4])
put_coords(531, [40, 80, 120, 160, 200])
put_coords(536, [200, 200, 200, 200, 200])


# ------------------------------------------------------------------------------------------------
# Text table (CafeTextTable.texts, 2336 entries; entries nothing reads are "").
# ------------------------------------------------------------------------------------------------

TEXT_COUNT = 2336
TEXTS = [""] * TEXT_COUNT


def put(start, *lines):
    """Places lines at start, start + 1, ... ; a place may be written only once."""
    for i, s in enumerate(lines):
        assert TEXTS[start + i] == "", "text %d written twice" % (start + i)
        TEXTS[start + i] = s


def put_page(start, size, lines):
    """Places up to size lines at start; the rest of the block stays ""."""
    assert len(lines) <= size, (start, lines)
    put(start, *lines)


STAFF = ["小梅", "阿健", "小雪", "大熊", "小葵"]          # 58..62
MANAGER = "店長"                                          # 63
RIVALS = ["星光咖啡", "月亮茶館", "彩虹甜點", "海風餐坊", "森林小屋",
          "櫻花茶屋", "黃金烘焙", "銀河咖啡", "晨曦輕食"]   # 212..220
STATS = ["手藝", "服務", "魅力"]                            # 139..141

# 0..57: common words
put(0, "")                                   # prefix of dates; also "no value" in the options
put(3, "◀ ", " ▶", " 　")                    # 3..5 around the volume: can go down / up / at top
put(7, "？？？？？")                          # an item not yet collected
put(8, "%A", "%B", "%C", "%D", "%E", "%F", "%G", "%H", "%I", "%J", "%K")
# 8..18 placeholder tokens (BattleScene.replaceTokens): %A %B staff member, %C week theme,
# %D %E removed, %F show name, %G raised stat, %H experience gained, %I experience to the next
# level, %J level, %K money still needed for the next rank.
put(20, "是", "否")                           # yes / no
put(22, "重新開始", "繼續", "設定")            # title menu; paintTitleMenu compares these words
put(26, "設定")                               # options heading
put(27, "音量", "歷代紀錄", "清除紀錄", "清除收藏", "遊戲說明", "回到標題")   # 27..32 options
put(36, "要回到標題畫面嗎？", "要清除歷代紀錄嗎？", "歷代紀錄已經清除了。",
    "要清除收藏圖鑑嗎？", "收藏圖鑑已經清除了。")   # 36..40
put(42, "本店")                               # our cafe in the rank lists
put(43, "本週營業額", "人氣", "本週收入", "資金", "表演獎金", "本週評價", "萬元", "點")  # 43..50
put(53, "萬元")
put(54, "本週的營業結算出來了。", "看看這週的成績吧！")
put(56, "這就是本週的收入。", "下週也要繼續加油喔！")
put(58, *STAFF)
put(63, MANAGER)

# 74..78: staff profile titles
put(74, "咖啡師　小梅", "廚師　阿健", "服務生　小雪", "甜點師　大熊", "歌手　小葵")

# 90..119: show names, six per staff member (cardStats[12] 0..5, better as it rises)
SHOWS = [
    ["拉花表演", "愛心拉花", "天鵝拉花", "立體拉花", "彩色拉花", "夢幻拉花"],
    ["甩鍋表演", "火焰炒飯", "飛刀切菜", "旋風煎蛋", "烈焰牛排", "滿漢全席"],
    ["托盤雜技", "旋轉送餐", "十杯疊疊樂", "優雅鞠躬", "華麗舞步", "天使微笑"],
    ["蛋糕秀", "巨大泡芙", "翻糖城堡", "千層蛋糕", "糖雕天鵝", "甜點之塔"],
    ["小曲一首", "咖啡之歌", "午後情歌", "熱情舞曲", "感動歌謠", "特別演唱會"],
]
for _m, _names in enumerate(SHOWS):
    put(90 + 6 * _m, *_names)

put(121, *["第%2d名 " % (i + 1) for i in range(10)])   # 121..130 rank names
put(131, "聊天", "稱讚", "送禮物")            # 131..133 staff visit choices
put(135, "等級：")
put(136, *[s + "：" for s in STATS])          # 136..138 stat rows
put(139, *STATS)                              # 139..141 stat names
put(143, "員工資料", "排行榜", "存檔", "讀取")   # 143..146 headings
put(148, "收藏圖鑑", "歷代紀錄", "員工來訪", "購物", "料理大賽", "員工編組", "送禮物")
# 148..154 headings: collection, records, staff visit, shop, contest, team, gift list
put(155, "要存在哪一個欄位？", "要讀取哪一個欄位？", "確定嗎？")   # 155..157
put(160, "存檔完成了。")
put(161, "還有空著的位置喔。", "請安排三位店員", "再開始營業吧。")   # 161..163
put(164, "要開始營業嗎？")
put(165, "員工編組", "購物", "情報", "存檔", "開始營業")           # 165..169 cafe menu
put(170,                                                          # 170..184 its descriptions
    "決定本週出勤的", "三位店員。", "",
    "購買店裡的裝潢和", "設備，可以增加收入。", "",
    "查看員工資料、", "排行榜和收藏圖鑑。", "",
    "把目前的進度", "存到欄位裡。", "",
    "用現在的編組", "開始本週的營業。", "")
put(185, "情報")
put(186, "員工資料", "排行榜", "收藏圖鑑")                          # 186..188 info menu
put(189,                                                          # 189..197 its descriptions
    "查看每位店員的", "能力和好感度。", "",
    "查看咖啡店的", "排名。", "",
    "查看買過的", "商品和禮物。", "")
put(198, "出勤成員")
put(203,                                                          # 203..211 info intro pages
    "這裡可以查看", "店裡的各種情報。", "",
    "按上下鍵選擇項目，", "按確定鍵進入。", "",
    "按左軟鍵", "可以回到上一頁。", "")
put(212, *RIVALS)                                                 # 212..220 rival cafes
put(221, "排名")
put(222, "這週的排名沒有變化。", "下週繼續努力吧！")

# 224..283: rank-up messages: for the staff member with the highest favour (group 0..4), four
# steps of three lines (coords 103..112 pick the step).
RANK_UP = [
    ["店長，我們的排名上升了！", "客人們都說咖啡很好喝。", "我會繼續練習拉花的。",
     "又升了一名呢！", "常客越來越多了，", "真開心。",
     "店長，太厲害了！", "大家都在討論我們的店喔。", "我也要更加油才行。",
     "終於走到這一步了……", "謝謝店長一直以來的照顧。", "我們一起拿下第一吧！"],
    ["哼哼，排名上去了吧！", "都是我的料理的功勞。", "開玩笑的啦。",
     "名次又往上爬了。", "廚房也要跟著升級才行！", "",
     "連美食雜誌都來採訪了，", "店長，領帶要打好喔。", "",
     "只差一點點了！", "我的刀已經磨好了，", "衝向第一吧！"],
    ["店長！排名上升了！", "客人們都好親切喔。", "",
     "今天有客人送我花，", "說我們的服務最棒了。", "好害羞……",
     "排名又進步了呢。", "我會笑得更燦爛的！", "",
     "我們的店已經是", "這條街上最受歡迎的了。", "店長，謝謝您。"],
    ["嗯……排名上升了。", "做點心慶祝一下吧。", "",
     "客人說蛋糕很好吃，", "名次也跟著上去了。", "我很高興。",
     "店長……", "這次我做了特大號的蛋糕。", "大家一起吃吧。",
     "第一名就在眼前了。", "我會做出最棒的甜點。", "……一定。"],
    ["啦啦啦～排名上升囉！", "我要寫一首慶祝的歌！", "",
     "客人們跟著我一起唱，", "名次也一起往上跳！", "",
     "店長店長！", "電台說想訪問我們耶！", "",
     "再一步就是第一名了！", "到時候要辦一場", "超大的演唱會喔！"],
]
for _m, _lines in enumerate(RANK_UP):
    put(224 + 12 * _m, *_lines)

# 285..292: a staff member's show during the business day: first page, last page per show 0..5.
put(285, "店裡響起了掌聲！", "有店員開始表演了。")
put(287, "客人們拍手叫好！", "大家看得很開心！", "客人們歡呼起來了！",
    "好評如潮！", "整間店都沸騰了！", "傳說中的表演誕生了！")
# 293..382: the middle page of a show: member 0..4, show 0..5, three lines each.
for _m in range(5):
    for _s in range(6):
        put(293 + 18 * _m + 3 * _s,
            "%s的「%s」！" % (STAFF[_m], SHOWS[_m][_s]),
            ["還有一點生疏，", "動作越來越熟練了，", "漂亮的技巧，",
             "精彩的演出，", "令人讚嘆的演出，", "完美無瑕的演出，"][_s],
            ["但客人們很捧場。", "客人們看得很入迷。", "客人們目不轉睛。",
             "客人們拍手叫好。", "客人們都站起來鼓掌。", "全場客人都感動了。"][_s])

# 383..445: the cooking contest.
put(383, "料理大賽的日子到了！", "要派哪一位店員參賽呢？")
put(385, "就派這位參賽嗎？")
_CONTEST_GO = ["交給我吧！", "上場囉！", "我、我會加油的！", "……我去了。", "舞台是我的！"]
_CONTEST_WIN = ["拿到冠軍了！", "哈哈，贏了！", "贏、贏了嗎？", "……贏了。", "勝利的歌聲！"]
_CONTEST_LOSE = ["對不起，店長……", "可惡，輸了！", "嗚嗚，輸掉了……", "……下次會贏。", "唱走音了……"]
_CONTEST_DRAW = ["平手呢。", "竟然是平手！", "平手……好險。", "……平手。", "平手也不錯啦！"]
for _m in range(5):
    put(386 + 3 * _m, _CONTEST_GO[_m], "%s要上場了。" % STAFF[_m], "比賽有三個回合。")
    put(401 + 3 * _m, _CONTEST_WIN[_m], "%s在料理大賽中獲勝了！" % STAFF[_m], "店裡的名聲更響亮了。")
    put(416 + 3 * _m, _CONTEST_LOSE[_m], "%s在料理大賽中落敗了。" % STAFF[_m], "下次再挑戰吧。")
    put(431 + 3 * _m, _CONTEST_DRAW[_m], "%s和對手打成平手。" % STAFF[_m], "沒有獎金，但表現不錯。")

# 446..500: staff profiles, eleven lines each: 0..5 normally, 6..10 on the second page.
PROFILES = [
    ["小梅　二十歲", "負責煮咖啡的咖啡師。", "個性認真，", "總是最早到店裡。", "夢想是開一家", "自己的咖啡店。",
     "喜歡的東西：", "咖啡豆、小貓。", "討厭的東西：", "打雷。", "擅長：拉花。"],
    ["阿健　二十六歲", "店裡的主廚。", "嘴巴很壞，", "其實很照顧大家。", "料理的手藝", "一流。",
     "喜歡的東西：", "辣椒、摩托車。", "討厭的東西：", "青椒。", "擅長：炒飯。"],
    ["小雪　十九歲", "笑容可愛的服務生。", "有點迷糊，", "常常跌倒。", "但客人們都", "很喜歡她。",
     "喜歡的東西：", "花、布丁。", "討厭的東西：", "蟲子。", "擅長：記住客人。"],
    ["大熊　三十歲", "沉默寡言的甜點師。", "外表很可怕，", "做的甜點卻很可愛。", "是店裡最年長的", "員工。",
     "喜歡的東西：", "草莓、園藝。", "討厭的東西：", "吵鬧。", "擅長：蛋糕。"],
    ["小葵　十八歲", "在店裡唱歌的歌手。", "活潑開朗，", "總是哼著歌。", "目標是成為", "大明星。",
     "喜歡的東西：", "麥克風、晴天。", "討厭的東西：", "早起。", "擅長：即興演唱。"],
]
for _m, _lines in enumerate(PROFILES):
    put(446 + 11 * _m, *_lines)

# 501..511: the staff visit.
put(501, "有店員來找店長了。", "要和誰聊一聊呢？")
put(503, "店員們好像", "有些不滿……", "要多關心大家喔。",
    "最近店裡的氣氛", "好像不太好。", "和大家聊聊吧。",
    "有店員說", "想要休息一下……", "聽聽大家的心聲吧。")

# 512..546: week themes (playerStats[49], token %C).
put(512, *["咖啡週", "甜點週", "早餐週", "午茶週", "音樂週", "情人週", "家庭週",
           "學生週", "上班族週", "雨天週", "晴天週", "冰品週", "熱湯週", "健康週",
           "豪華週", "節約週", "水果週", "巧克力週", "抹茶週", "麵包週", "義大利週",
           "和風週", "中華週", "南洋週", "派對週", "讀書週", "寵物週", "運動週",
           "藝術週", "電影週", "旅行週", "花卉週", "星空週", "復古週", "感謝週"])
# 547..553: how well the team suits the week's theme (playerStats[51] 0..6).
put(547, "很差", "差", "稍差", "普通", "不錯", "很好", "太棒了")

# 554..577: credits, six pages of four lines; 578..581: the closing lines.
put(554,
    "《咖啡物語》", "", "製作群", "",
    "企劃", "咖啡物語製作小組", "", "",
    "程式", "咖啡物語製作小組", "", "",
    "美術", "咖啡物語製作小組", "", "",
    "音樂", "咖啡物語製作小組", "", "",
    "特別感謝", "所有光臨本店的客人", "", "")
put(578, "謝謝您的遊玩！", "", "咖啡物語", "～完～")

# 582..797: the help pages, 27 pages of 8 lines (page p starts at 582 + 8p).
HELP = [
    ["【遊戲目的】", "你是一家小咖啡店的店長。", "和五位店員一起經營店鋪，", "讓咖啡店成為", "這條街上的第一名！", "", "按左右鍵翻頁。"],
    ["【一週的流程】", "每週從咖啡店選單開始。", "安排好店員後選擇", "「開始營業」，", "營業結束後會結算收入，", "然後進入下一週。"],
    ["【排名】", "資金越多，排名越高。", "資金達到目標金額，", "排名就會上升。", "排名升到第一名，", "遊戲就完成了。"],
    ["【咖啡店選單】", "員工編組：選出店員。", "購物：購買店鋪商品。", "情報：查看各種資料。", "存檔：儲存進度。", "開始營業：開店。"],
    ["【員工編組】", "每週要選出三位店員。", "左右鍵選擇店員，", "確定鍵加入或離開。", "左軟鍵完成編組，", "右軟鍵全部清除。"],
    ["【店員的能力】", "手藝：影響客人的數量。", "服務：影響收入。", "魅力：影響下週的人氣。", "每項能力最高十點。"],
    ["【好感度】", "店員對店長的好感度。", "好感度越高，", "店員越能發揮實力。", "一直不被選上的店員，", "好感度會下降。"],
    ["【等級】", "出勤的店員會得到經驗，", "經驗足夠就會升級。", "升級時，某項能力", "會提升一點。"],
    ["【營業】", "營業中店員會自動工作。", "帶位、點餐、送餐、", "結帳都由店員負責。", "店長只要在旁邊", "看著就好了。"],
    ["【客人】", "客人會從門口進來。", "店員會帶客人入座，", "幫客人點餐、送餐，", "客人吃完後", "會到櫃檯結帳離開。"],
    ["【星星】", "送餐後會出現星星。", "星星越大，", "客人越滿意。", "表現好的店員", "比較容易得到大星星。"],
    ["【表演】", "表現特別好的一週，", "店員會到舞台上表演。", "表演成功的話，", "可以得到表演獎金。"],
    ["【營業時間】", "右下角的時鐘", "表示剩下的營業時間。", "按左軟鍵", "可以提早結束營業。"],
    ["【本週主題】", "每週都有一個主題。", "店員適不適合主題，", "會影響本週的評價。", "評價越好，", "收入越多。"],
    ["【收入】", "收入由人氣和服務決定。", "擁有的店鋪商品越多，", "收入也會增加。"],
    ["【購物】", "可以購買店鋪商品。", "排名越高，", "能買的商品越多。", "買過的商品", "會放進收藏圖鑑。"],
    ["【員工來訪】", "營業結算後，", "有時店員會來找店長。", "可以選擇聊天、", "稱讚或送禮物。"],
    ["【聊天與稱讚】", "和店員聊天或稱讚店員，", "可以提升好感度。", "每位店員的反應", "都不一樣喔。"],
    ["【送禮物】", "送禮物可以大幅提升", "好感度或能力。", "每位店員喜歡的", "禮物都不同。", "禮物要花資金購買。"],
    ["【禮物的種類】", "工具：提升手藝。", "飾品：提升魅力。", "書本：提升服務。", "點心：提升好感度。"],
    ["【料理大賽】", "每兩個月一次，", "會舉辦料理大賽。", "選一位店員和", "對手店比賽三回合。"],
    ["【比賽規則】", "每回合比較一項能力。", "能力較高的一方獲勝。", "贏的回合較多，", "就能得到獎金。"],
    ["【情報】", "員工資料：查看店員。", "排行榜：查看排名。", "收藏圖鑑：", "查看買過的東西。"],
    ["【存檔與讀取】", "在咖啡店選單中存檔。", "有三個存檔欄位。", "在標題畫面選「繼續」", "可以讀取存檔。"],
    ["【設定】", "可以調整音量，", "查看歷代紀錄，", "或清除紀錄。", "在咖啡店選單", "按右軟鍵打開設定。"],
    ["【遊戲結束】", "排名升到第一名，", "或經營滿五年，", "遊戲就會結束。", "紀錄會留在", "歷代紀錄裡。"],
    ["【小提示】", "多關心店員，", "店員就會更努力。", "祝您經營順利！"],
]
assert len(HELP) == 27
for _p, _lines in enumerate(HELP):
    put_page(582 + 8 * _p, 8, _lines)


# ------------------------------------------------------------------------------------------------
# cellData (entry 4): 136 items of 8 shorts:
#   price, rank tier, value for staff member 0..4, category
# Category < 1 is a shop good (listed in the shop while tier >= rank + 1, so the goods come first,
# tier 10 first, and the ones a rank shows are always one unbroken run); category 1..4 is a gift
# (offered at a staff visit when tier == rank + 1) and is also its icon in images[70]:
#   1 tool (skill +1 every second one), 2 accessory (charm), 3 book (service), 4 sweets (the
#   member's value is added to favour). A gift's member value also sets the reaction after it is
#   given: 12 or more loves it, 7..11 likes it, less is lukewarm.
# Item i's name is text 2200 + i.
# ------------------------------------------------------------------------------------------------

GOODS = [  # tier 10 (rank 9 and better) down to tier 1 (rank 0); six per tier
    ["木頭椅子", "小盆栽", "棉布桌巾", "手寫菜單板", "風鈴", "門口腳踏墊"],
    ["咖啡磨豆機", "玻璃糖罐", "牆上掛畫", "復古檯燈", "雜誌架", "花瓶"],
    ["手沖咖啡壺", "蛋糕展示櫃", "木製吧台", "窗邊沙發", "小黑板", "音樂盒"],
    ["義式咖啡機", "冰淇淋機", "吊燈", "書櫃", "留聲機", "魚缸"],
    ["烤箱", "紅茶茶具組", "舒適沙發組", "壁爐", "立式時鐘", "招牌燈箱"],
    ["專業烘豆機", "果汁機", "大理石桌", "水晶吊燈", "鋼琴", "露天座位"],
    ["冷藏櫃升級", "蒸氣烤箱", "皮革沙發", "彩繪玻璃窗", "小舞台", "庭園造景"],
    ["頂級咖啡機", "巧克力噴泉", "古董家具組", "大型水族箱", "音響設備", "屋頂花園"],
    ["名家瓷器組", "特製烘焙爐", "豪華包廂", "藝術雕像", "演奏廳級音響", "玻璃溫室"],
    ["黃金咖啡機", "傳說的咖啡豆", "水晶吧台", "名畫真跡", "大型噴水池", "城堡風裝潢"],
]
GOODS_BASE_PRICE = [5, 8, 10, 12, 15, 20]

GIFTS = {  # category: names from cheap to dear
    1: ["木湯匙", "量匙組", "新圍裙", "打蛋器", "擠花袋", "計時器", "溫度計", "好用的菜刀",
        "銅鍋", "手沖壺", "專業刀具組", "名牌廚師帽", "黃金湯勺", "職人工具箱", "傳說的菜刀",
        "夢幻攪拌機", "大師的筆記", "神奇的鍋子", "金色打蛋器"],
    2: ["髮夾", "手帕", "絲巾", "手鍊", "香水", "胸針", "帽子", "耳環", "圍巾", "皮包",
        "珍珠項鍊", "名牌手錶", "銀戒指", "禮服", "水晶耳環", "鑽石項鍊", "寶石皇冠",
        "星光禮服", "月光手鍊"],
    3: ["漫畫", "食譜", "小說", "雜誌", "旅遊書", "詩集", "禮儀書", "會話書", "經營學",
        "心理學", "音樂雜誌", "料理百科", "服務的藝術", "名人傳記", "古典樂唱片",
        "世界地圖集", "珍藏畫冊", "絕版食譜", "店長之道"],
    4: ["糖果", "餅乾", "布丁", "巧克力", "草莓", "蛋糕", "冰淇淋", "馬卡龍", "花束",
        "泰迪熊", "水果籃", "高級巧克力", "演唱會門票", "溫泉招待券", "遊樂園門票",
        "高級牛排", "哈密瓜", "旅行招待券", "夢幻花束"],
}
FAVOURITE_CATEGORY = [1, 4, 2, 4, 3]   # the gift kind each staff member likes best

CELL_ROWS = []      # (price, tier, v0..v4, category)
ITEM_NAMES = []
for _i, _names in enumerate(GOODS):
    _tier = 10 - _i
    _factor = (11 - _tier) * (12 - _tier) // 2          # 1, 3, 6, 10, ... 55
    for _j, _name in enumerate(_names):
        CELL_ROWS.append((GOODS_BASE_PRICE[_j] * _factor, _tier, 0, 0, 0, 0, 0, 0))
        ITEM_NAMES.append(_name)
_gift_order = [(c, GIFTS[c][i]) for i in range(19) for c in (1, 2, 3, 4)]   # cheap to dear
for _pos, (_cat, _name) in enumerate(_gift_order):
    _tier = 10 - _pos * 10 // len(_gift_order)
    _price = 4 + (10 - _tier) * 6 + _pos % 4
    _values = []
    for _m in range(5):
        _v = 4 + (10 - _tier) + (_pos * 7 + _m * 3) % 4
        if FAVOURITE_CATEGORY[_m] == _cat:
            _v += 6
        _values.append(min(_v, 15))
    CELL_ROWS.append((_price, _tier) + tuple(_values) + (_cat,))
    ITEM_NAMES.append(_name)
assert len(CELL_ROWS) == 136
for _tier in range(1, 11):
    assert sum(1 for r in CELL_ROWS if r[7] >= 1 and r[1] == _tier) >= 3, _tier
put(2200, *ITEM_NAMES)


# ------------------------------------------------------------------------------------------------
# scriptData (entry 2): scripts run by BattleScene.runScript. Opcodes and their operands:
#   0 s n      show texts s .. s+n-1 (a text "." ends a page, "wait" waits and keeps the lines,
#              "end" goes back to commands); after the last line it waits for a key
#   1 s n      panel of n texts from s (with %-tokens replaced); 1 -1 0 hides it
#   2 s n v    menu of n texts from s, the chosen row goes to variable v (0..15)
#   3 i x y    picture images[i] (-1 none) at x, y
#   5 a        jump to short a/2
#   6 a b      nothing (two operands skipped)
#   7 9 d      favour of the current staff member += d
#   8 c v      variable v = test c (0 contest week, 3 levelled up, 5 random team member,
#              6 favourite member, 7 current member, 8 reaction to the last gift 0/1/2)
#   9          toggle the panel off
#   10 v k a   if variable v == k jump to short a/2
#   11         end of script
#   12 s       portrait of slot s (0..4 staff, 5 manager, 6 the current member, -1 none)
#   13 e       expression 0..4 on the portrait
#   14 a       current member's sprite doing animation a at (120, 117); -1 none
#   15 m       current member = m
#   16 k       music k (0..6)
#   18 l       text layout 0..3
#   19 k       name plate: text 58 + k (0..4 staff, 5 the manager); -1 none
#   20         offer chat / praise / gift (the staff visit; the answer goes to visitOutcome)
#   21         show the current member's profile page
#   22, 23     screen transitions
#   24 i       background tile images[i]
# Texts the scripts show are placed from text 800 upwards.
# ------------------------------------------------------------------------------------------------

TILE_SIZE = 4893
TILE = [None] * TILE_SIZE          # None = not used by any script (written as 0)
_next_text = [800]


def new_text(*lines):
    """Places script lines in the text table; returns (first index, count)."""
    start = _next_text[0]
    put(start, *lines)
    _next_text[0] += len(lines)
    assert _next_text[0] <= 2200
    return start, len(lines)


class Script:
    """Builds one script at a fixed start in scriptData. Jump targets are names set with label()."""

    def __init__(self, start):
        self.start = start
        self.code = []
        self.labels = {}
        self.fixups = []

    def here(self):
        return self.start + len(self.code)

    def label(self, name):
        self.labels[name] = self.here()
        return self

    def op(self, *values):
        self.code.extend(values)
        return self

    def say(self, *lines):
        """Text pages; a "." line ends a page. Pages of layout 1 hold three lines."""
        s, n = new_text(*lines)
        return self.op(0, s, n)

    def panel(self, *lines):
        s, n = new_text(*lines)
        return self.op(1, s, n)

    def no_panel(self):
        return self.op(1, -1, 0)

    def picture(self, image, x=120, y=60):
        return self.op(3, image, x, y)

    def jump(self, name):
        self.fixups.append((len(self.code) + 1, name))
        return self.op(5, 0)

    def test(self, cond, var):
        return self.op(8, cond, var)

    def if_equal(self, var, value, name):
        self.fixups.append((len(self.code) + 3, name))
        return self.op(10, var, value, 0)

    def favour(self, delta):
        return self.op(7, 9, delta)

    def portrait(self, slot, face=0):
        return self.op(12, slot, 13, face)

    def name(self, k):
        return self.op(19, k)

    def member(self, k):
        return self.op(15, k)

    def backdrop(self, image):
        return self.op(24, image)

    def choice(self):
        return self.op(20)

    def end(self):
        return self.op(11)

    def place(self):
        for pos, name in self.fixups:
            self.code[pos] = 2 * self.labels[name]
        for i, v in enumerate(self.code):
            assert TILE[self.start + i] is None, "script at %d overlaps at %d" % (self.start, self.start + i)
            TILE[self.start + i] = v
        return self.start


# 0: new game intro (layout 0: up to ten white lines on a framed page; "." ends a page).
Script(0).backdrop(58).picture(1, 120, 60).say(
    "歡迎來到咖啡街！",
    "這條街上有十家咖啡店，",
    "大家都想成為第一名。",
    ".",
    "你剛剛接手了一家",
    "小小的咖啡店。",
    "店裡有五位可靠的店員。",
    ".",
    "每週安排三位店員上班，",
    "用賺來的資金",
    "讓店鋪越來越好吧。",
    "目標是排行榜第一名！",
).op(3, -1, 0, 0).say(
    "先到「員工編組」",
    "看看店員們吧。",
    "不懂的地方可以到",
    "設定裡的「遊戲說明」查看。",
    "那麼，開店吧！",
).end().place()

# 97: the ending after reaching rank 1 (layout 1).
Script(97).backdrop(62).picture(2).portrait(5, 1).name(5).say(
    "我們的咖啡店……", "終於成為這條街的", "第一名了！",
    ".",
    "這都是大家的功勞。", "謝謝你們。", "",
).member(0).portrait(0, 1).name(0).say("店長，恭喜！", "明天也要煮好喝的咖啡喔。", ""
).member(1).portrait(1, 1).name(1).say("哼，我早就知道會這樣。", "今晚我請客！", ""
).member(2).portrait(2, 4).name(2).say("好、好感動……", "我會一直在這裡工作的！", ""
).member(3).portrait(3, 1).name(3).say("……恭喜。", "慶祝的蛋糕已經做好了。", ""
).member(4).portrait(4, 1).name(4).say("來唱慶祝的歌吧！", "啦啦啦～第一名～！", ""
).portrait(5, 1).name(5).say("今後也請多多指教！", "", "").end().place()

# 538: the last week (week 240 and later; layout 1, background 62).
Script(538).portrait(5).name(5).say(
    "不知不覺，", "已經經營了五年了。", "",
    ".",
    "雖然沒有成為第一名，", "但每一天都很開心。", "謝謝大家！",
).end().place()

# 576: the start of each week (layout 1).
(Script(576).backdrop(58).panel("本週主題：%C", "下一名次還差%K萬元")
    .say("新的一週開始了！", "先到選單做準備吧。", "")
    .test(0, 0).if_equal(0, 1, "contest").end()
    .label("contest").say("這週有料理大賽！", "營業結束後就要比賽了。", "").end().place())

# 611: the morning before the business day (layout 1).
(Script(611).backdrop(58).portrait(5).name(5).panel("本週主題：%C", "大家一起加油吧！")
    .say("好，開店囉！", "今天也要好好招待客人。", "").end().place())

# 681: the evening after the business day (layout 1): each member who levelled up says so.
_evening = Script(681).backdrop(58)
for _m in range(5):
    _evening.member(_m).test(3, 0).if_equal(0, 0, "next%d" % _m)
    _evening.portrait(6, 1).name(_m).panel("%A升到%J級了！", "%G提升了一點。")
    _evening.say("等級提升了！", "", "").no_panel()
    _evening.label("next%d" % _m)
_evening.portrait(5).name(5).say("今天的營業結束了。", "大家辛苦了！", "").end().place()

# 4595: after a gift at the staff visit (layout 1): the current member reacts; the reaction
# (test 8) is 0 loves it, 1 likes it, 2 lukewarm.
GIFT_REACTIONS = [
    [("哇！這個我一直很想要！", "謝謝店長！我會好好珍惜的。"),
     ("謝謝店長，", "我會好好使用的。"),
     ("啊，謝謝……", "我會收下的。")],
    [("喔！這個好！", "店長很懂嘛！"),
     ("哼，還不錯啦。", "謝啦。"),
     ("嗯？給我的？", "……好吧，謝了。")],
    [("好、好開心！", "店長，最喜歡您了！"),
     ("好可愛！", "謝謝店長！"),
     ("咦？給我的嗎？", "謝、謝謝……")],
    [("……！", "……這個，我很喜歡。謝謝。"),
     ("……謝謝。", "我會用的。"),
     ("……嗯。", "……謝謝。")],
    [("呀～！太棒了！", "我要為店長唱一首歌！"),
     ("謝謝店長！", "今天心情超好的！"),
     ("嗯～謝謝店長。", "下次送我麥克風吧！")],
]
_gift = Script(4595).test(7, 1)
for _m in range(5):
    _gift.if_equal(1, _m, "member%d" % _m)
_gift.say("謝謝店長！", "", "").end()          # not reached: the current member is 0..4
for _m in range(5):
    _gift.label("member%d" % _m).name(_m).test(8, 2)
    _gift.if_equal(2, 0, "love%d" % _m).if_equal(2, 1, "like%d" % _m)
    _gift.portrait(6, 0).say(*(GIFT_REACTIONS[_m][2] + ("",))).end()
    _gift.label("love%d" % _m).portrait(6, 4).say(*(GIFT_REACTIONS[_m][0] + ("",))).end()
    _gift.label("like%d" % _m).portrait(6, 1).say(*(GIFT_REACTIONS[_m][1] + ("",))).end()
_gift.place()


# ------------------------------------------------------------------------------------------------
# cardTable (entry 3): 115 rows of 7 shorts, the talks of the staff visit:
#   staff member, key, talk script, favour after "chat", script after "chat",
#   favour after "praise", script after "praise"
# key -2: the talk when the member is unhappy (favour 25 or less, on a quarter of the visits);
#     -1: the pool a talk is drawn from; 0..47: the talk of that week of the year.
# Talk scripts end with opcode 20 (chat / praise / gift). Unused rows have member -1.
# Scripts are placed from scriptData 900 upwards.
# ------------------------------------------------------------------------------------------------

TALKS = [  # per member: unhappy talk, four pool talks, four seasonal talks (weeks m+2, +14, +26, +38)
    {"unhappy": ("店長……", "最近好像都沒有", "注意到我呢……"),
     "pool": [("店長，要喝咖啡嗎？", "這是我新配的豆子。", ""),
              ("今天的拉花", "畫成了一隻貓喔。", ""),
              ("我在想新的菜單，", "店長有什麼建議嗎？", ""),
              ("最近客人變多了，", "好開心。", "")],
     "season": [("好冷喔……", "熱拿鐵賣得特別好。", ""), ("櫻花開了呢！", "來做櫻花拿鐵吧。", ""),
                ("夏天就是要冰咖啡！", "", ""), ("秋天適合深焙咖啡，", "店長覺得呢？", "")],
     "chat": [("和店長聊天", "讓我放鬆多了。", ""), ("下次一起去", "咖啡豆產地看看吧！", "")],
     "praise": [("被、被稱讚了……", "我會更努力的！", ""), ("謝謝店長！", "明天也會加油的。", "")],
     "unhappy_chat": ("原來店長有在看著我。", "……我放心了。", ""),
     "unhappy_praise": ("真的嗎？", "店長……謝謝您。", "")},
    {"unhappy": ("喂，店長。", "最近都不讓我上場，", "是什麼意思？"),
     "pool": [("店長，吃飯了沒？", "給你炒個飯吧。", ""),
              ("今天的湯熬了八小時，", "一定要喝喔。", ""),
              ("廚房的火爐", "該換新的了。", ""),
              ("聽說對面的店", "請了新的廚師……", "哼，我才不會輸。")],
     "season": [("冬天就是要吃火鍋！", "", ""), ("春天的野菜", "很適合做沙拉。", ""),
                ("好熱……", "廚房快變成烤箱了。", ""), ("秋天的菇類", "最好吃了。", "")],
     "chat": [("哈哈，店長真有趣。", "", ""), ("下次教你做", "我的拿手炒飯。", "")],
     "praise": [("哼，那還用說。", "……謝啦。", ""), ("別、別突然誇我啦！", "", "")],
     "unhappy_chat": ("……好啦，", "我知道店長有在想。", ""),
     "unhappy_praise": ("哼，", "這次就原諒你吧。", "")},
    {"unhappy": ("店長……", "我是不是做錯了什麼？", "最近都……"),
     "pool": [("店長，今天有客人", "說我笑得很可愛！", ""),
              ("我今天只打破了", "一個盤子喔！", ""),
              ("常客王奶奶", "送了我一個手作娃娃。", ""),
              ("店長喜歡", "什麼樣的花呢？", "")],
     "season": [("下雪了！", "店門口要小心滑倒喔。", ""), ("春天到了，", "店裡擺些花吧！", ""),
                ("夏天的制服", "好涼快喔！", ""), ("落葉好漂亮，", "掃起來好累……", "")],
     "chat": [("和店長聊天好開心！", "", ""), ("下次休假", "一起去賞花吧？", "")],
     "praise": [("真的嗎？好開心！", "", ""), ("嘿嘿，", "被店長稱讚了。", "")],
     "unhappy_chat": ("太好了……", "我還以為被討厭了。", ""),
     "unhappy_praise": ("店長……", "謝謝您！我會加油的！", "")},
    {"unhappy": ("……", "……店長，", "我的蛋糕……不好吃嗎？"),
     "pool": [("……新的蛋糕。", "請試吃。", ""),
              ("……草莓今天很甜。", "", ""),
              ("……店長。", "這個泡芙，給你。", ""),
              ("……小雪又跌倒了。", "我幫她包紮好了。", "")],
     "season": [("……聖誕蛋糕，", "開始預購了。", ""), ("……草莓季到了。", "", ""),
                ("……冰淇淋，", "賣得很好。", ""), ("……栗子蛋糕，", "準備好了。", "")],
     "chat": [("……嗯。", "和店長說話，很開心。", ""), ("……下次，", "教你做蛋糕。", "")],
     "praise": [("……！", "……謝謝。", ""), ("……我會，", "做得更好。", "")],
     "unhappy_chat": ("……嗯。", "……沒事了。", ""),
     "unhappy_praise": ("……店長。", "……謝謝。", "")},
    {"unhappy": ("店長～", "人家最近都沒機會唱歌，", "好無聊喔……"),
     "pool": [("店長店長！", "聽我唱新歌！", ""),
              ("今天有客人", "跟著我一起唱歌耶！", ""),
              ("我想在店裡", "辦一場小型演唱會！", ""),
              ("早上好睏……", "店長，給我一杯咖啡～", "")],
     "season": [("新年快樂！", "來唱新年歌吧！", ""), ("春天的歌", "最輕快了！", ""),
                ("夏天的海邊", "好想去喔！", ""), ("秋天的夜晚", "適合唱情歌～", "")],
     "chat": [("和店長聊天", "靈感都來了！", ""), ("下次來聽", "我的演唱會喔！", "")],
     "praise": [("嘿嘿～", "我就知道！", ""), ("好開心！", "再唱一首給你聽！", "")],
     "unhappy_chat": ("嗯嗯，", "店長有在聽我說話！", ""),
     "unhappy_praise": ("真的？", "那我要更努力唱歌了！", "")},
]

CARD_ROWS = []
_script_at = [900]


def talk_script(member, face, lines):
    s = Script(_script_at[0]).portrait(6, face).name(member).say(*lines).choice().end()
    s.place()
    _script_at[0] = s.here()
    return s.start


def reply_script(member, face, lines):
    s = Script(_script_at[0]).portrait(6, face).name(member).say(*lines).end()
    s.place()
    _script_at[0] = s.here()
    return s.start


for _m, _t in enumerate(TALKS):
    _chat = [reply_script(_m, 1, l) for l in _t["chat"]]
    _praise = [reply_script(_m, 4, l) for l in _t["praise"]]
    _uchat = reply_script(_m, 0, _t["unhappy_chat"])
    _upraise = reply_script(_m, 1, _t["unhappy_praise"])
    CARD_ROWS.append((_m, -2, talk_script(_m, 2, _t["unhappy"]), 6, _uchat, 8, _upraise))
    for _i, _lines in enumerate(_t["pool"]):
        CARD_ROWS.append((_m, -1, talk_script(_m, 0, _lines), 3, _chat[_i % 2], 4, _praise[_i % 2]))
    for _i, _lines in enumerate(_t["season"]):
        CARD_ROWS.append((_m, _m + 2 + 12 * _i, talk_script(_m, 3, _lines), 4, _chat[_i % 2],
                          5, _praise[(_i + 1) % 2]))
while len(CARD_ROWS) < 115:
    CARD_ROWS.append((-1, -9, CARD_ROWS[1][2], 0, CARD_ROWS[1][4], 0, CARD_ROWS[1][6]))
assert _script_at[0] <= 4595


# ------------------------------------------------------------------------------------------------
# The text table as Java source
# ------------------------------------------------------------------------------------------------

TEXT_RANGES = """\
 * Index ranges (tools/make_data.py says more about each):
 *   0..57      common words: 3..5 volume marks, 7 unknown item, 8..18 placeholder tokens,
 *              20..21 yes/no, 22..24 title menu, 26..40 options, 42 our cafe, 43..57 weekly result
 *   58..63     the five staff members and the manager
 *   74..78     staff profile titles;  90..119 show names (six per member)
 *   121..130   rank names;  131..133 staff visit choices;  135..141 stat labels
 *   143..223   headings, menus and their descriptions, rival cafes (212..220)
 *   224..283   rank-up messages;  285..382 business-day shows;  383..445 cooking contest
 *   446..500   staff profiles;  501..511 staff visit;  512..546 week themes;  547..553 ratings
 *   554..581   credits;  582..797 help pages (27 pages of 8 lines)
 *   800..      lines shown by the scripts in scriptData
 *   2200..2335 item names (cellData rows 0..135)"""


def java_string(s):
    return '"' + s.replace("\\", "\\\\").replace('"', '\\"') + '"'


def text_table_java():
    out = ["package unnamed;", "", "/**",
           " * Every text the game shows, indexed as the code reads them (BattleScene.labels).",
           " * Entries nothing reads are empty strings, never null.",
           " * <p>",
           " * Written by tools/make_data.py from its tables; change the texts there and run it again.",
           " * <p>",
           TEXT_RANGES,
           " */",
           "public class CafeTextTable",
           "{",
           "    public static String[] texts = {"]
    i = 0
    while i < TEXT_COUNT:
        if TEXTS[i] == "":
            j = i
            while j < TEXT_COUNT and TEXTS[j] == "" and j - i < 10:
                j += 1
            label = "%d" % i if j - i == 1 else "%d-%d" % (i, j - 1)
            out.append("        /* %9s */ %s," % (label, ", ".join(['""'] * (j - i))))
            i = j
        else:
            out.append("        /* %9d */ %s," % (i, java_string(TEXTS[i])))
            i += 1
    out[-1] = out[-1].rstrip(",")
    out += ["    };", "}", ""]
    return "\n".join(out)


# ------------------------------------------------------------------------------------------------
# Main
# ------------------------------------------------------------------------------------------------

def main():
    entries = [b""] * 142
    entries[1] = shorts_le(COORDS, 541)
    entries[2] = shorts_le([0 if v is None else v for v in TILE], TILE_SIZE)
    entries[3] = shorts_le([v for row in CARD_ROWS for v in row], 805)
    entries[4] = shorts_le([v for row in CELL_ROWS for v in row], 1088)
    for k in range(85):
        w, h, rgb, _ = IMAGES[k]
        entries[27 + k] = png(w, h, rgb)
    for k, frames in enumerate(ANIMATION_DATA):
        entries[112 + k] = animation_data_bytes(frames)
    for k, sequences in enumerate(FRAME_SETS):
        entries[125 + k] = frame_set_bytes(sequences)
    entries[141] = floor_bytes()
    assert len(ANIMATION_DATA) == 13 and len(FRAME_SETS) == 16

    os.makedirs(RES_DIR, exist_ok=True)
    write_atomic(os.path.join(RES_DIR, "data0.bin"), pack(entries))
    write_atomic(os.path.join(RES_DIR, "mid.bin"), pack([silent_midi() for _ in range(7)]))
    # Soft-key button sheet: 19-px cells, drawButtonImage cuts up to (2*19 + 2*19, 12*19 + 19).
    write_atomic(os.path.join(RES_DIR, "menu_l.png"), png(95, 247, 0x3060c0))
    # Stat-bar labels: drawStatBars cuts four 24x12 cells at x 0, 24, 48, 72.
    write_atomic(os.path.join(RES_DIR, "qin.png"), png(96, 12, 0xc08040))
    write_atomic(os.path.join(JAVA_DIR, "CafeTextTable.java"), text_table_java().encode("utf-8"))


if __name__ == "__main__":
    main()
