.globl main
    pushq %rbp
    movq %rsp, %rbp
    movq 16(%rbp), %rax
    addq %rax, %rax
    popq %rbp
    retq
