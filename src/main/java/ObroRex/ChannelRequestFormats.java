/*
 * Builds a static table that maps "request:field" keys to format strings, filled once when the
 * class loads and shared by every instance. Within each request, a field's format repeats the
 * codes of the fields before it and adds its own. It also offers helpers that turn bytes into text
 * and back through Codec, and one that wraps a single byte in a RequestData.
 */
package ObroRex;

import java.util.Hashtable;

class ChannelRequestFormats extends ChannelRequest {

    /**
     * Nothing in this class writes to this table after the static block runs.
     */
    private static Hashtable formats = new Hashtable();

    static {

        // pty-req

        FileUtils.addFormat(formats, "pty-req:terminaltype", "%s");
        // The number of codes gives the field's position. Here terminalwidthcharacters is the
        // second pty-req field and has two codes, and terminalmodes is the sixth and has six.
        FileUtils.addFormat(formats, "pty-req:terminalwidthcharacters", "%s,i");
        FileUtils.addFormat(formats, "pty-req:terminalheightrows", "%s,i,i");
        FileUtils.addFormat(formats, "pty-req:terminalwidthpixels", "%s,i,i,i");
        FileUtils.addFormat(formats, "pty-req:terminalheightpixels", "%s,i,i,i,i");
        FileUtils.addFormat(formats, "pty-req:terminalmodes", "%s,i,i,i,i,s");

        // x11-req

        FileUtils.addFormat(formats, "x11-req:singleconnection", "%f");
        // The first code keeps its % prefix and every later code is added after a comma, as in
        // "%f,s" for the second x11-req field.
        FileUtils.addFormat(formats, "x11-req:x11authprotocol", "%f,s");
        FileUtils.addFormat(formats, "x11-req:x11authcookie", "%f,s,s");
        FileUtils.addFormat(formats, "x11-req:x11screennumber", "%f,s,s,i");

        // env

        FileUtils.addFormat(formats, "env:variablename", "%s");
        FileUtils.addFormat(formats, "env:variablevalue", "%s,s");

        // exec

        FileUtils.addFormat(formats, "exec:command", "%s");

        // exit-status

        FileUtils.addFormat(formats, "exit-status:status", "%i");

        // exit-signal

        FileUtils.addFormat(formats, "exit-signal:signalName", "%s");
        // The exit-signal formats grow from one code to four in the same way, matching their field
        // order.
        FileUtils.addFormat(formats, "exit-signal:coreDumped", "%s,f");
        FileUtils.addFormat(formats, "exit-signal:errorMessage", "%s,f,s");
        FileUtils.addFormat(formats, "exit-signal:language", "%s,f,s,s");

        // subsystem

        FileUtils.addFormat(formats, "subsystem:subsystem", "%s");

        // xon-xoff

        FileUtils.addFormat(formats, "xon-xoff:clientcando", "%f");

        // signal

        FileUtils.addFormat(formats, "signal:signalname", "%s");

    }

    public static String encodeString(byte[] buffer) {
        // Applies Codec.convert with 8, then toText. decodeBytes runs the matching inverse calls
        // in reverse order with the same 8.
        return (Codec.toText(Codec.convert(8, buffer)));
    }

    public static byte[] decodeBytes(String text) {
        return (Codec.convertBack(8, Codec.toChars(text)));
    }

    public static RequestData fromByte(byte data) {

        RequestData request = new RequestData();

        // The request carries only the given byte, stored after kind and offset are both set to 0.
        request.setKind(0);
        request.setOffset(0);
        request.putByte(data);

        return (request);
    }

}
