/*
 * Says which model input changed last; the view recenters unless it was TERMS.
 */
package taylor;

enum Change {
    FUNCTION, POINT, TERMS;
}
