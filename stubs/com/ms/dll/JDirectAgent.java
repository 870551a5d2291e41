// Stand-in for the Microsoft VM's J/Direct binding: a Java agent that gives each native method of a welroren class
// a body calling JDirectRuntime.invoke (which finds the stand-in function of the same name), and turns
// System.loadLibrary calls in welroren classes into no-ops (the VM accepted a DLL path there). The String paths given
// to java.io's File, FileInputStream and FileOutputStream constructors pass through Kernel32.path, since the VM's
// java.io read a backslash as a separator, and File.getAbsolutePath gives backslashes, as it gave them.
package com.ms.dll;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class JDirectAgent implements ClassFileTransformer {
	static final Type STRING = Type.getType(String.class);
	static final String PATH = "(Ljava/lang/String;)Ljava/lang/String;";

	public static void premain(String args, Instrumentation inst) {
		inst.addTransformer(new JDirectAgent());
	}

	public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain pd, byte[] bytes) {
		if (className == null || !className.startsWith("welroren/")) return null;
		try {
			ClassReader cr = new ClassReader(bytes);
			// only straight-line code is added and loadLibrary becomes POP, so the frames stay as they are
			ClassWriter cw = new ClassWriter(cr, ClassWriter.COMPUTE_MAXS);
			cr.accept(new Binder(cw, className), 0);
			return cw.toByteArray();
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	static class Binder extends ClassVisitor {
		final String owner;

		Binder(ClassVisitor cv, String owner) {
			super(Opcodes.ASM9, cv);
			this.owner = owner;
		}

		public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exceptions) {
			if ((access & Opcodes.ACC_NATIVE) == 0)
				return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, name, desc, sig, exceptions)) {
					public void visitMethodInsn(int op, String o, String n, String d, boolean itf) {
						if (op == Opcodes.INVOKESTATIC && o.equals("java/lang/System") && n.equals("loadLibrary")) {
							super.visitInsn(Opcodes.POP);
							return;
						}
						if (op == Opcodes.INVOKESPECIAL && n.equals("<init>") && (o.equals("java/io/File")
								|| o.equals("java/io/FileInputStream") || o.equals("java/io/FileOutputStream"))) {
							// their constructors take at most two one-slot arguments: map each String in place
							Type[] args = Type.getArgumentTypes(d);
							if (args.length > 0 && args[args.length - 1].equals(STRING))
								super.visitMethodInsn(Opcodes.INVOKESTATIC, "com/ms/win32/Kernel32", "path", PATH, false);
							if (args.length == 2 && args[0].equals(STRING)) {
								super.visitInsn(Opcodes.SWAP);
								super.visitMethodInsn(Opcodes.INVOKESTATIC, "com/ms/win32/Kernel32", "path", PATH, false);
								super.visitInsn(Opcodes.SWAP);
							}
						}
						super.visitMethodInsn(op, o, n, d, itf);
						if (o.equals("java/io/File") && n.equals("getAbsolutePath")) {
							super.visitLdcInsn(Integer.valueOf('/'));
							super.visitLdcInsn(Integer.valueOf('\\'));
							super.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "replace", "(CC)Ljava/lang/String;", false);
						}
					}
				};
			boolean isStatic = (access & Opcodes.ACC_STATIC) != 0;
			return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access & ~Opcodes.ACC_NATIVE, name, desc, sig, exceptions)) {
				public void visitEnd() {
					// return (R) JDirectRuntime.invoke(Owner.class, name, desc, new Object[] { args... })
					visitCode();
					visitLdcInsn(Type.getObjectType(owner));
					visitLdcInsn(name);
					visitLdcInsn(desc);
					Type[] args = Type.getArgumentTypes(desc);
					visitLdcInsn(args.length);
					visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object");
					int local = isStatic ? 0 : 1;
					for (int i = 0; i < args.length; i++) {
						visitInsn(Opcodes.DUP);
						visitLdcInsn(i);
						visitVarInsn(args[i].getOpcode(Opcodes.ILOAD), local);
						box(this, args[i]);
						visitInsn(Opcodes.AASTORE);
						local += args[i].getSize();
					}
					visitMethodInsn(Opcodes.INVOKESTATIC, "com/ms/dll/JDirectRuntime", "invoke",
							"(Ljava/lang/Class;Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;", false);
					Type r = Type.getReturnType(desc);
					if (r.getSort() == Type.VOID)
						visitInsn(Opcodes.POP);
					else
						unbox(this, r);
					visitInsn(r.getOpcode(Opcodes.IRETURN));
					visitMaxs(0, 0);
					super.visitEnd();
				}
			};
		}
	}

	private static String boxName(Type t) {
		switch (t.getSort()) {
			case Type.BOOLEAN: return "java/lang/Boolean";
			case Type.CHAR: return "java/lang/Character";
			case Type.BYTE: return "java/lang/Byte";
			case Type.SHORT: return "java/lang/Short";
			case Type.INT: return "java/lang/Integer";
			case Type.FLOAT: return "java/lang/Float";
			case Type.LONG: return "java/lang/Long";
			case Type.DOUBLE: return "java/lang/Double";
			default: return null;
		}
	}

	static void box(MethodVisitor mv, Type t) {
		String b = boxName(t);
		if (b != null)
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, b, "valueOf", "(" + t.getDescriptor() + ")L" + b + ";", false);
	}

	static void unbox(MethodVisitor mv, Type t) {
		String b = boxName(t);
		mv.visitTypeInsn(Opcodes.CHECKCAST, b != null ? b : t.getInternalName());
		if (b != null)
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, b, t.getClassName() + "Value", "()" + t.getDescriptor(), false);
	}
}
