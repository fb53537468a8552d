package com.calbevel.workassure.ir;

import com.calbevel.workassure.ir.comm.connection.ConnectionFactory;
import com.calbevel.workassure.ir.comm.connection.socket.SocketConnectionFactory;
import com.calbevel.workassure.ir.comm.codec.Codec;
import com.calbevel.workassure.ir.comm.codec.PayloadType;
import com.calbevel.workassure.ir.comm.codec.Transform;
import com.calbevel.workassure.ir.huffman.CodeTable;
import com.calbevel.workassure.ir.huffman.HuffmanDecoder;
import com.calbevel.workassure.ir.huffman.HuffmanEncoder;
import com.calbevel.workassure.ir.huffman.HuffmanTree;
import com.calbevel.workassure.ir.persistence2.FilePersistence;
import com.calbevel.workassure.ir.persistence2.NodePersistence;
import com.calbevel.workassure.ir.framework.ContextHolder;
import com.calbevel.workassure.ir.framework.StringPool;
import com.calbevel.workassure.ir.framework.message.MessageFormatter;

/**
 * Singleton registry for the codecs, the connection factory,
 * the persistence and the other shared components
 *
 */
public final class ProtocolRegistry
{
  /**
   * Created eagerly when the class initializes, which builds both trees and all four codecs. If
   * that fails, every later use of the class fails too.
   */
  private static ProtocolRegistry instance = new ProtocolRegistry();
  /**
   * Must stay above the codec fields: instance fields initialize in textual order, and the codecs
   * read these trees in their initializers.
   */
  private HuffmanTree primaryCodecSource = new HuffmanTree(CodeTable.decodeTable);
  private HuffmanTree secondaryCodecSource = new HuffmanTree(CodeTable.encodeTable);

  private Codec primaryCipher = new HuffmanEncoder(primaryCodecSource.getSymbolToCode(), "11100000");
  private Codec secondaryCipher = new HuffmanEncoder(secondaryCodecSource.getSymbolToCode(), "01010111");

  /**
   * Each decoder uses the same tree as the encoder in its slot, so encoding and decoding in one
   * slot use matching code tables.
   */
  private Transform primaryCodec = new HuffmanDecoder(primaryCodecSource.getRoot());
  private Transform secondaryCodec = new HuffmanDecoder(secondaryCodecSource.getRoot());

  private final StringPool eventDispatcher =
    new StringPool();

  public static ProtocolRegistry getInstance()
  {
    return instance;
  }

  /**
   * Private constructor to prevent instantiation
   */
  private ProtocolRegistry()
  {
  }

  public final Codec getCipher(PayloadType type)
  {
    // Only BINARY selects the secondary cipher. Every other value, including null, gets the
    // primary one without throwing.
    return type == PayloadType.BINARY ? secondaryCipher : primaryCipher;
  }

  public final Transform getCodec(PayloadType type)
  {
    // Same choice as getCipher: BINARY picks the secondary codec, and anything else, null
    // included, picks the primary.
    return type == PayloadType.BINARY ?
    secondaryCodec : primaryCodec;
  }

  /**
   * Returns the singleton instance of the factory
   * for socket connections
   *
   * @return The SocketConnectionFactory
   */
  public static ConnectionFactory getRepository()
  {
    // Static, unlike the codec getters. It returns the factory's own INSTANCE, not state held by
    // this registry.
    return SocketConnectionFactory.INSTANCE;
  }

  /**
   * Returns the singleton persistence instance.
   *
   * @return The FilePersistence manager
   */
  public static NodePersistence getTaskQueue()
  {
    return FilePersistence.INSTANCE;
  }

  /**
   * Returns the singleton message formatter.
   *
   * @return The MessageFormatter manager
   */
  public static MessageFormatter getMessageLog()
  {
    return MessageFormatter.INSTANCE;
  }

  /**
   * Returns the singleton context holder.
   *
   * @return The ContextHolder instance
   */
  public static ContextHolder getStatusTracker()
  {
    return ContextHolder.INSTANCE;
  }

  /**
   * One pool per registry, and only one registry exists, so every caller shares this pool.
   */
  public final StringPool getEventDispatcher()
  {
    return eventDispatcher;
  }
}
