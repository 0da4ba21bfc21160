/*
 * Holds a permission name string as a constant under a nested permission class.
 */
package velroro.com.lunarconsole;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.gameon.cook2.permission.C2D_MESSAGE";
  }
}
