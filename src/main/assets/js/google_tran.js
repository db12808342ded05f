// Request token of the translation endpoint: token(query) returns "<a>.<b>", computed from the
// query's UTF-8 bytes and the key TKK.
var TKK = "406398.2087938574";

function shiftMix(a, ops) {
    for (var c = 0; c < ops.length - 2; c += 3) {
        var d = ops.charAt(c + 2);
        d = "a" <= d ? d.charCodeAt(0) - 87 : Number(d);
        d = "+" == ops.charAt(c + 1) ? a >>> d : a << d;
        a = "+" == ops.charAt(c) ? (a + d) & 4294967295 : a ^ d;
    }
    return a;
}

function token(query) {
    var keys = TKK.split("."), h = Number(keys[0]) || 0, bytes = [];
    for (var i = 0; i < query.length; i++) {
        var c = query.charCodeAt(i);
        if (c < 128) {
            bytes.push(c);
        } else {
            if (c < 2048) {
                bytes.push(c >> 6 | 192);
            } else {
                if ((c & 64512) == 55296 && i + 1 < query.length && (query.charCodeAt(i + 1) & 64512) == 56320) {
                    c = 65536 + ((c & 1023) << 10) + (query.charCodeAt(++i) & 1023);
                    bytes.push(c >> 18 | 240);
                    bytes.push(c >> 12 & 63 | 128);
                } else {
                    bytes.push(c >> 12 | 224);
                }
                bytes.push(c >> 6 & 63 | 128);
            }
            bytes.push(c & 63 | 128);
        }
    }
    var a = h;
    for (var j = 0; j < bytes.length; j++) {
        a = shiftMix(a + bytes[j], "+-a^+6");
    }
    a = shiftMix(a, "+-3^+b+-f");
    a ^= Number(keys[1]) || 0;
    if (a < 0) {
        a = (a & 2147483647) + 2147483648;
    }
    a %= 1E6;
    return [a, a ^ h].join(".");
}
