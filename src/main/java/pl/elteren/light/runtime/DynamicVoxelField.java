/*
 * propagate flood-fills each emitter separately through a private seen array, keeps the highest
 * level and tint per cell across all emitters, and packs them into one int per cell.
 * Snapshot.sample reads a cell by world coordinates, and put writes the snapshot to a buffer.
 */
package pl.elteren.light.runtime;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.List;

import pl.elteren.light.engine.LightOcclusion;

/**
 * 33³ brightness/colour volume around a center, filled by flood-filling each
 * emitter's light level with occlusion and keeping the maximum per cell.
 */
public final class DynamicVoxelField {
  public static final int SIZE=33,CELLS=SIZE*SIZE*SIZE;
  public record Emitter(int x,int y,int z,int level,int red,int green,int blue,int tintRange){}
  public record Snapshot(int x0,int y0,int z0,int[] voxels){public int sample(int x,int y,int z){int dx=x-x0,dy=y-y0,dz=z-z0;return dx<0||dy<0||dz<0||dx>=SIZE||dy>=SIZE||dz>=SIZE?0:voxels[index(dx,dy,dz)];}}
  private DynamicVoxelField(){}
  /**
   * x varies fastest, then z, then y: index(0,0,1) is 33 and index(0,1,0) is 1089.
   */
  private static int index(int x,int y,int z){return(y*SIZE+z)*SIZE+x;}

  private static final int[]DX={1,-1,0,0,0,0},DY={0,0,1,-1,0,0},DZ={0,0,0,0,1,-1};

  public static Snapshot propagate(int centerX,int centerY,int centerZ,List<Emitter> emitters,LightOcclusion occlusion){
    int x0=centerX-16,y0=centerY-16,z0=centerZ-16;
    int[]brightness=new int[CELLS],r=new int[CELLS],g=new int[CELLS],b=new int[CELLS];
    for(Emitter emitter:emitters){
      int sx=emitter.x-x0,sy=emitter.y-y0,sz=emitter.z-z0;
      // Emitters outside the cube are ignored, even when their light would reach into it.
      if(sx<0||sy<0||sz<0||sx>=SIZE||sy>=SIZE||sz>=SIZE)continue;
      int origin=index(sx,sy,sz);byte[]seen=new byte[CELLS];ArrayDeque<Integer>queue=new ArrayDeque<>();
      int sourceLevel=Math.max(0,Math.min(15,emitter.level));if(sourceLevel==0)continue;
      seen[origin]=(byte)sourceLevel;queue.add(origin);
      while(!queue.isEmpty()){
        int at=queue.removeFirst(),level=Byte.toUnsignedInt(seen[at]);
        if(level>brightness[at])brightness[at]=level;
        int vx=at%SIZE,vy=at/(SIZE*SIZE),vz=(at/SIZE)%SIZE,dist=Math.abs(vx-sx)+Math.abs(vy-sy)+Math.abs(vz-sz);
        // Tint fades linearly with Manhattan distance: for tintRange 3 the weight is 1 at the
        // source and 0.25 at distance 3, with no tint beyond that.
        if(dist<=Math.max(0,emitter.tintRange)){float tintWeight=1f-dist/(Math.max(1,emitter.tintRange)+1f);int vr=Math.round(Math.max(0,Math.min(255,emitter.red))*tintWeight),vg=Math.round(Math.max(0,Math.min(255,emitter.green))*tintWeight),vb=Math.round(Math.max(0,Math.min(255,emitter.blue))*tintWeight);
          if(vr>r[at])r[at]=vr;if(vg>g[at])g[at]=vg;if(vb>b[at])b[at]=vb;}
        if(level<=1)continue;
        for(int face=0;face<6;face++){
          int nx=vx+DX[face],ny=vy+DY[face],nz=vz+DZ[face];
          if(nx<0||ny<0||nz<0||nx>=SIZE||ny>=SIZE||nz>=SIZE)continue;
          int next=index(nx,ny,nz),nextLevel=level-1;
          // A neighbour is queued only if this path reaches it at a higher level than before and
          // its block does not occlude.
          if(Byte.toUnsignedInt(seen[next])>=nextLevel||occlusion.blocks(x0+nx,y0+ny,z0+nz))continue;
          seen[next]=(byte)nextLevel;queue.addLast(next);
        }
      }
    }
    // Brightness goes in the top byte, then red, green and blue.
    int[]packed=new int[CELLS];for(int i=0;i<CELLS;i++)packed[i]=((brightness[i]&255)<<24)|((r[i]&255)<<16)|((g[i]&255)<<8)|(b[i]&255);
    return new Snapshot(x0,y0,z0,packed);
  }

  /**
   * Writes a four-int header and then 35937 voxels, 143764 bytes in all, and leaves the buffer set
   * to native order.
   */
  public static void put(ByteBuffer buffer,Snapshot snapshot){buffer.order(ByteOrder.nativeOrder());buffer.putInt(snapshot.x0).putInt(snapshot.y0).putInt(snapshot.z0).putInt(SIZE);for(int voxel:snapshot.voxels)buffer.putInt(voxel);}
}
