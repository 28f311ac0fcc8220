/*
 * Prints two Allo lookups from inside Greeter: the default gives Greeter's caller, Example, and
 * depth 1 gives Greeter itself.
 */
import me.talnelin.allo.Allo;

public class Example {
    public static void main(String[] args) throws ClassNotFoundException {
        Greeter.greet();
    }
}

class Greeter {
    static void greet() throws ClassNotFoundException {
        System.out.println("getCallerClass():  " + Allo.getCallerClass());
        System.out.println("getCallerClass(1): " + Allo.getCallerClass(1));
    }
}
