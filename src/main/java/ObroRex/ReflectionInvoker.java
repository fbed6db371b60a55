package ObroRex;

import java.lang.reflect.Method;

/**
 * Calls methods of an object that the application hands in, found by name and parameter types
 * and registered in numbered slots.
 */
public class ReflectionInvoker {
  private final Object target;
  private final Method[] methods;

  public ReflectionInvoker(Object target, int count) {
    this.target = target;
    this.methods = new Method[count];
  }

  /** Finds the public method of the target for the slot (callable also when its class is not public). */
  public void register(int slot, String name, Class[] parameterTypes) throws NoSuchMethodException {
    // getMethod finds public methods only, inherited ones included. A slot outside 0 to count-1
    // throws; registering again replaces the slot.
    methods[slot] = target.getClass().getMethod(name, parameterTypes);
    // Lets invoke call the method even when the class declaring it is not public.
    methods[slot].setAccessible(true);
  }

  public Object invoke(int slot) throws Exception {
    return invokeWith(slot, new Object[0]);
  }

  public Object invokeWith(int slot, Object[] args) throws Exception {
    // An unregistered slot is null and throws NullPointerException. An exception from the method
    // arrives wrapped in InvocationTargetException.
    return methods[slot].invoke(target, args);
  }
}
