/*
 * Packet exception that always carries code 310 with the caller's message.
 */
package ObroRex;

class DriverErrorException extends PacketException
{
    public DriverErrorException(String message)
    {
        super(310, message);
    }
}
