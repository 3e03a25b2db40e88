/*
 * Block-cell opacity test; NONE never blocks any cell.
 */
package pl.elteren.light.engine;

@FunctionalInterface public interface LightOcclusion { boolean blocks(int x,int y,int z); LightOcclusion NONE=(x,y,z)->false; }
