/*
 * Plain holder for x and y coordinates and a depth value.
 */
package unnamed;

class Position {

    int x;
    int y;
    int depth;
}
